package com.drabenix.validation;

import com.drabenix.util.BitVector;
import com.drabenix.util.xml.DataTypes;

/**
 * Some useful properties on Schema data types.
 */
public final class TypeProperties {

	// Bit id2 of COMPARABLE[id1] is set when one type is derived from the other.
	private static BitVector[]	COMPARABLE;

	/**
	 * Static initialization of the comparable table.
	 */
	static {

		// Get basic types instance.
		BasicTypes m_basicTypes = BasicTypes.getInstance();
		SchemaComponent base1;
		SchemaComponent base2;

		// Index 0 and ids with a null name are skipped and keep a null vector.
		int count = DataTypes.NAMES.length;
		COMPARABLE = new BitVector[count];
		for (int id1 = 1; id1 < count; id1++)
			// Skip reserved component.
			if (DataTypes.NAMES[id1] != null) {
				// Allocate bit vector to deal with this data type.
				COMPARABLE[id1] = new BitVector(count);
				for (int id2 = 1; id2 < count; id2++)
					// Skip reserved component.
					if (DataTypes.NAMES[id2] != null) {
						base1 = m_basicTypes.getBasicType(id1);
						base2 = m_basicTypes.getBasicType(id2);
						// The relation is symmetric: bit id2 of id1 is set whenever either type
						// derives from the other.
						if (base1 != null && base2 != null
								&& (base1.isDerivedFrom(base2) || base2.isDerivedFrom(base1)))
							COMPARABLE[id1].set(id2);
					}
			}
	}

	/**
	 * Data types comparison.
	 * 
	 * @param primaryType primary data type id.
	 * @param secondaryType secondary data type id.
	 * @return true if types are comparable.
	 */
	public static final boolean areComparable(int primaryType, int secondaryType) {

		// primaryType must be an id with a non-null name; otherwise its vector is null.
		return COMPARABLE[primaryType].test(secondaryType);
	}

	/**
	 * Retrieve the lowest common ancestor between two schema components.
	 * 
	 * @param left Left schema component reference type.
	 * @param right Right schema component reference type.
	 * @return Lowest common ancestor.
	 */
	public static final SchemaComponent lowestCommonAncestor(SchemaComponent left, SchemaComponent right) {

		assert left != null : "TypeProperties::lowestCommonAncestor(): left is null.";
		assert right != null : "TypeProperties::lowestCommonAncestor(): right is null.";

		// Default.
		SchemaComponent ancestor = left;
		boolean found = false;
		while (!found && ancestor != null) {
			if (right == ancestor || right.isDerivedFrom(ancestor))
				found = true;
			else
				ancestor = ancestor.getBase();
		}
		return ancestor;
	}

}
