/*
 * Kryo serializer that writes a Joda LocalDate as three ints (year, month of year, day of month)
 * and reads them back in that same order into a new LocalDate.
 */
package fr.zenberel.modules.common.cache.serializer;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.joda.time.LocalDate;

/**
 * Stores a LocalDate as year, month and day; it is read back in the ISO chronology.
 */
public class JodaLocalDateSerializer extends Serializer<LocalDate> {

    public JodaLocalDateSerializer() {
        // Marked immutable so that Kryo's copy hands back the same instance instead of building a
        // new one.
        setImmutable(true);
    }

    @Override
    public void write(Kryo kryo, Output output, LocalDate date) {
        output.writeInt(date.getYear());
        output.writeInt(date.getMonthOfYear());
        output.writeInt(date.getDayOfMonth());
    }

    @Override
    public LocalDate read(Kryo kryo, Input input, Class<LocalDate> type) {
        int year = input.readInt();
        int month = input.readInt();
        int day = input.readInt();
        return new LocalDate(year, month, day);
    }
}
