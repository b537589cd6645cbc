/*
 * Finds the DataType of a Java class by trying each listed type in turn, or throws
 * IllegalArgumentException.
 */
package com.lf.commons.settings;

import com.lf.commons.settings.types.BigDecimalType;
import com.lf.commons.settings.types.BigIntegerType;
import com.lf.commons.settings.types.ByteArrayType;
import com.lf.commons.settings.types.CharArrayType;
import com.lf.commons.settings.types.DateType;
import com.lf.commons.settings.types.IntegerType;
import com.lf.commons.settings.types.ShortType;
import com.lf.commons.settings.types.StringType;
import com.lf.commons.settings.types.TimeType;
import com.lf.commons.settings.types.TimestampType;

import java.util.List;
import java.util.function.Supplier;

/**
 * Creates the {@link DataType} of a Java class.
 */
public final class DataTypeFactory {
	/**
	 * These are constructor references, so every lookup returns a fresh instance that is not
	 * shared.
	 */
	private static final List<Supplier<DataType>> TYPES = List.of(StringType::new, IntegerType::new, ShortType::new,
			DateType::new, TimeType::new, TimestampType::new, BigDecimalType::new, BigIntegerType::new,
			ByteArrayType::new, CharArrayType::new);

	private DataTypeFactory() {
	}

	/**
	 * Returns a new data type for the class; throws IllegalArgumentException for a class without one.
	 */
	public static DataType create(Class c) {
		for (Supplier<DataType> s : TYPES) {
			// Each candidate is built before its class is compared, so reaching TimestampType also
			// builds the five types listed before it.
			DataType type = s.get();
			// The class must match exactly: java.util.Date.class matches nothing, because DateType
			// holds java.sql.Date.
			if (type.getType().equals(c)) return type;
		}
		throw new IllegalArgumentException("No data type for " + c);
	}
}
