package com.drabenix.util.xml;

/**
 * Hands out one shared SchemaType per basic type id.
 */
public final class SchemaTypeFactory {

	private static final SchemaTypeFactory INSTANCE = new SchemaTypeFactory();

	private final SchemaType[] m_types = new SchemaType[DataTypes.NAMES.length];

	private SchemaTypeFactory() {
		for (int i = 0; i < m_types.length; i++) {
			final int id = i;
			m_types[i] = new SchemaType() {
				public int getIntValue() {
					return id;
				}

				@Override
				public String toString() {
					return String.valueOf(DataTypes.NAMES[id]);
				}
			};
		}
	}

	/**
	 * Returns the single factory.
	 *
	 * @return	the factory
	 */
	public static SchemaTypeFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns the cached type for a basic type id, so equal ids give the same instance.
	 *
	 * @param basicTypeId	the basic type id
	 * @return				the type whose getIntValue() is that id
	 */
	public SchemaType getSchemaType(int basicTypeId) {
		assert basicTypeId >= 0 && basicTypeId < m_types.length : "SchemaTypeFactory::getSchemaType(): invalid id " + basicTypeId + ".";
		return m_types[basicTypeId];
	}
}
