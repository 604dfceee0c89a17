/*
 * afterViews runs once the views are bound. It creates a UIStateDelegate from the root view and
 * R.id.data, shows the loading state and asks the repository for the source's weather, with this
 * fragment as the callback. onDataRetrieved fills the header, rebuilds one row per day from
 * lp_weather_day_item and then shows the data; onDataNotRetrieved passes the error to the
 * delegate. formatTemperature reads the unit setting on every call, so each value follows the
 * current setting.
 */
package fr.zenberel.modules.weather.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zenberel.modules.common.AbstractModuleFragment;
import fr.zenberel.modules.common.SettingsManager_;
import fr.zenberel.modules.common.cache.ApiCache;
import fr.zenberel.modules.common.cache.CacheStrategy;
import fr.zenberel.modules.common.ui.UIStateDelegate;
import fr.zenberel.modules.weather.R;
import fr.zenberel.modules.weather.core.model.Weather;
import fr.zenberel.modules.weather.core.model.WeatherDay;
import fr.zenberel.modules.weather.core.rest.WeatherRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The weather of the source: the temperature and description now, then one line per coming day.
 * Temperatures come in Celsius and are shown in the unit chosen in the settings.
 */
public class WeatherFragment extends AbstractModuleFragment implements ApiCache.Callback<Weather> {

    TextView temperature;

    TextView description;

    ViewGroup days;

    private UIStateDelegate stateDelegate;

    /**
     * Created with the fragment, so it survives view recreation, while stateDelegate is remade in
     * each afterViews.
     */
    private final WeatherRepository repository = new WeatherRepository();

    /**
     * Needs getView() to be non-null and the views to be bound. stateDelegate is first assigned
     * here, so callbacks can only be handled after this has run.
     */
    void afterViews() {
        stateDelegate = new UIStateDelegate(getView(), R.id.data);
        stateDelegate.setState(UIStateDelegate.UIState.LOADING);
        repository.getWeather(sourceId, CacheStrategy.ASYNC_IF_NEEDED, this);
    }

    /**
     * Run on the main thread by the generated subclass.
     */
    @Override
    public void onDataRetrieved(Weather weather, boolean wasInCache, Exception e) {
        temperature.setText(formatTemperature(weather.getTemperature()));
        description.setText(weather.getDescription());

        // Clearing first makes a second answer replace the rows instead of appending to them.
        days.removeAllViews();
        if (weather.getDays() != null) {
            LayoutInflater inflater = LayoutInflater.from(days.getContext());
            for (WeatherDay day : weather.getDays()) {
                // Inflated against days without attaching, so the layout params come from days;
                // the row is added explicitly afterwards.
                View row = inflater.inflate(R.layout.lp_weather_day_item, days, false);
                ((TextView) row.findViewById(R.id.day)).setText(formatDate(day.getDate()));
                ((TextView) row.findViewById(R.id.dayDescription)).setText(day.getDescription());
                ((TextView) row.findViewById(R.id.temperatures)).setText(getString(R.string.lp_weather_min_max,
                        formatTemperature(day.getMin()), formatTemperature(day.getMax())));
                days.addView(row);
            }
        }
        // The data state is set only after every row has been added; a null or empty day list
        // still shows the header.
        stateDelegate.setState(UIStateDelegate.UIState.DATA);
    }

    @Override
    public void onDataNotRetrieved(Exception e) {
        stateDelegate.error(e);
    }

    private String formatTemperature(Double celsius) {
        if (celsius == null) {
            return "";
        }
        boolean metric = SettingsManager_.getInstance_(requireContext()).isTemperatureUnitMetric();
        // Example: 20 °C gives 20*9/5+32 = 68 °F, and 21.5 °C gives 70.7, which rounds to 71.
        // Celsius values are rounded too, so -0.4 shows as 0.
        double value = metric ? celsius : celsius * 9 / 5 + 32;
        return getString(metric ? R.string.lp_weather_celsius : R.string.lp_weather_fahrenheit, Math.round(value));
    }

    /**
     * "2026-06-12" gives the day's name and number, e.g. "Friday 12"; anything else is shown as is.
     */
    private static String formatDate(String date) {
        if (date == null) {
            return "";
        }
        try {
            // The input is parsed with fixed US conventions, while the day name in the output
            // follows the device locale.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return new SimpleDateFormat("EEEE d", Locale.getDefault()).format(parser.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
