/*
 * Kryo serializer for Joda PeriodType. Write stores the field count, then the name of each
 * duration field type. Read maps each name back to one of the twelve standard DurationFieldType
 * instances and rebuilds the type with PeriodType.forFields. A name outside that table stops the
 * read with a KryoException.
 */
package fr.zenberel.modules.common.cache.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.joda.time.DurationFieldType;
import org.joda.time.PeriodType;

/**
 * PeriodType has no public constructor: it is stored as the names of its duration field types
 * and rebuilt with PeriodType.forFields.
 */
public class JodaPeriodTypeSerializer extends Serializer<PeriodType> {

    /**
     * Lookup table for the names read back; only a field type listed here can be decoded.
     */
    private static final DurationFieldType[] FIELD_TYPES = {
            DurationFieldType.eras(), DurationFieldType.centuries(), DurationFieldType.weekyears(),
            DurationFieldType.years(), DurationFieldType.months(), DurationFieldType.weeks(),
            DurationFieldType.days(), DurationFieldType.halfdays(), DurationFieldType.hours(),
            DurationFieldType.minutes(), DurationFieldType.seconds(), DurationFieldType.millis()
    };

    public JodaPeriodTypeSerializer() {
        setImmutable(true);
    }

    @Override
    public void write(Kryo kryo, Output output, PeriodType periodType) {
        // The true flag writes the count as a variable-length positive int, so read must call
        // readInt(true) to stay in step.
        output.writeInt(periodType.size(), true);
        for (int i = 0; i < periodType.size(); i++) {
            output.writeString(periodType.getFieldType(i).getName());
        }
    }

    @Override
    public PeriodType read(Kryo kryo, Input input, Class<PeriodType> type) {
        DurationFieldType[] types = new DurationFieldType[input.readInt(true)];
        for (int i = 0; i < types.length; i++) {
            types[i] = fieldType(input.readString());
        }
        return PeriodType.forFields(types);
    }

    /**
     * Linear search over the twelve entries, matching names exactly.
     */
    private static DurationFieldType fieldType(String name) {
        for (DurationFieldType fieldType : FIELD_TYPES) {
            if (fieldType.getName().equals(name)) {
                return fieldType;
            }
        }
        throw new KryoException("Unknown duration field type: " + name);
    }
}
