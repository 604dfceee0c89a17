/*
 * Loads municipal staff for the current source id through the repository and hands callers Person
 * models instead of DTOs. The caller's callback is wrapped, so each successful result is converted
 * before it is forwarded and each failure is passed on unchanged.
 */
package fr.zenberel.modules.municipalstaff.core;

import fr.zenberel.modules.common.AbstractManager;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.municipalstaff.core.model.Person;
import fr.zenberel.modules.municipalstaff.core.rest.MunicipalStaffRepository;
import fr.zenberel.modules.municipalstaff.core.rest.converter.StaffConverter;
import fr.zenberel.modules.municipalstaff.core.rest.dto.StaffDTO;

import java.util.List;

public class MunicipalStaffManager extends AbstractManager  {

    private MunicipalStaffRepository repository;

    public MunicipalStaffManager() {
        repository = new MunicipalStaffRepository();
    }

    /**
     * getSourceId() is read when this method runs, so setSourceId must be called first; the
     * fragment does that in afterViews.
     */
    public void retrieveStaffs(int cacheStrategy, final ApiCache.Callback<List<Person>> callback) {
        repository.getMunicipalStaff(getSourceId(), cacheStrategy, new ApiCache.Callback<List<StaffDTO>>() {
            @Override
            public void onDataRetrieved(List<StaffDTO> data, boolean wasInCache, Exception e) {
                // The cache flag and any exception pass through unchanged; only the list is
                // converted.
                callback.onDataRetrieved(StaffConverter.fromDTO(data), wasInCache, e);
            }

            @Override
            public void onDataNotRetrieved(Exception e) {
                callback.onDataNotRetrieved(e);
            }
        });
    }
}
