package com.drabenix.validation.facets.constraining;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.exception.SchemaRepresentationConstraint;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.simple.XSDBoolean;
import com.drabenix.xml.types.TypedValue;
import com.drabenix.xml.types.TypedValueFactory;

/**
 * Superclass for <i>minimum</i> and <i>maximum</i> validation facets.
 * It provides an implementation of the validation process for minimum and maximum values.
 */
public abstract class MinMaxFacet extends RestrictionFacet
{
	// Class identifier.
	public static final int CLASS = 207;

	// Fields.
	private TypedValue m_lowerBound = null;					// The lower bound of the value range.
	private TypedValue m_upperBound = null;					// The upper bound of the value range.
	/**
	 * Kept so the typed bound can be rebuilt for another basic type by resolve() and the copy
	 * constructor.
	 */
	private CharArrayReference m_lowerLexical;				// Lexical form of the lower bound.
	private CharArrayReference m_upperLexical;				// Lexical form of the upper bound.

	private boolean m_isLowerInclusive = false;				// Determine if lower bound is inclusive.
	private boolean m_isUpperInclusive = false;				// Determine if upper bound is inclusive.
	/**
	 * When set, merging a new bound on this side only reports an error and keeps the old one.
	 */
	private boolean m_isLowerFixed = false;					// Cannot be overriden if <code>true</code>.
	private boolean m_isUpperFixed = false;					// Cannot be overriden if <code>true</code>.

	// Constants.
	protected final static CharArrayReference MAX_EXCLUSIVE =
									new CharString("maxExclusive");		// Name of maximum exclusive.
	protected final static CharArrayReference MIN_EXCLUSIVE =
									new CharString("minExclusive");		// Name of minimum exclusive.
	protected final static CharArrayReference MAX_INCLUSIVE =
									new CharString("maxInclusive");		// Name of maximum inclusive.
	protected final static CharArrayReference MIN_INCLUSIVE =
									new CharString("minInclusive");		// Name of minimum inclusive.

	/**
	 * Constructor.
	 */
	public MinMaxFacet(SchemaComponent parent)
	{
		super(parent);
	}

	/**
	 * Secondary constructor.
	 */
	public MinMaxFacet(SchemaComponent parent, 
		CharArrayReference minValue, boolean isMinInclusive, boolean isMinFixed, 
		CharArrayReference maxValue, boolean isMaxInclusive, boolean isMaxFixed)
	{
		super(parent);
		
		// Lexical forms are copied; the typed bounds stay null until resolve() or a setter builds
		// them for a basic type.
		m_lowerLexical = (minValue != null ? minValue.copy(true) : null);
		m_upperLexical = (maxValue != null ? maxValue.copy(true) : null);
		m_isLowerInclusive = isMinInclusive;
		m_isUpperInclusive = isMaxInclusive;
		m_isLowerFixed = isMinFixed;
		m_isUpperFixed = isMaxFixed;
	}

	/**
	 * Copy constructor.
	 */
	protected MinMaxFacet(SchemaComponent parent, MinMaxFacet minMaxFacet)
	{
		super(parent);

		// Copy all fields.
		m_lowerLexical = minMaxFacet.m_lowerLexical;
		m_upperLexical = minMaxFacet.m_upperLexical;
		m_isLowerInclusive = minMaxFacet.m_isLowerInclusive;
		m_isUpperInclusive = minMaxFacet.m_isUpperInclusive;
		m_isLowerFixed = minMaxFacet.m_isLowerFixed;
		m_isUpperFixed = minMaxFacet.m_isUpperFixed;
		// The lexical forms are assigned by reference from the source facet; only the typed bounds
		// are rebuilt, with the new parent's basic type.
		if (m_lowerLexical != null)
		{
			// Create the bound with the basic type of the new parent.
			m_lowerBound = createBoundary(m_lowerLexical,
													parent.getBasicType());
		}
		if (m_upperLexical != null)
		{
			// Create the bound with the basic type of the new parent.
			m_upperBound = createBoundary(m_upperLexical,
													parent.getBasicType());
		}
	}

	/**
	 * Factory method to create a typed boundary value of the given basic type from its lexical form.
	 * Both values passed to compare() on TypedValue need to be of the same basic type.
	 */
	protected static TypedValue createBoundary(CharArrayReference lexical, int basicTypeId)
	{
		assert lexical != null : "MinMaxFacet::createBoundary(): charArrayReference is null.";

		return (TypedValueFactory.typedValueFor(basicTypeId, lexical));
	}

	/**
	 * Parse the fixed attribute of the upper bound.
	 */
	protected void parseUpperFixed(ValidationContext cxt, CharArrayReference value)
		throws ValidationException
	{
		// A non-boolean value leaves the fixed flag as it was and reports a Schema Representation
		// Constraint.
		Boolean b = XSDBoolean.parse(value, false);
		if (b != null)
		{
			m_isUpperFixed = b;
		}
		else
		{	
			//	Schema Representation Constraint: fixed value is not a boolean.
			cxt.error(SchemaRepresentationConstraint.
								fixedValueInvalid(getSchemaComponent().toString(),
								getUpperBoundaryName().toString(), value.toString()));
		}
	}

	/**
	 * Parse the fixed attribute of the lower bound.
	 */
	protected void parseLowerFixed(ValidationContext cxt, CharArrayReference value)
		throws ValidationException
	{
		Boolean b = XSDBoolean.parse(value, false);
		if (b != null)
		{
			m_isLowerFixed = b;
		}
		else
		{	
			//	Schema Representation Constraint: fixed value is not a boolean.
			cxt.error(SchemaRepresentationConstraint.
								fixedValueInvalid(getSchemaComponent().toString(),
								getLowerBoundaryName().toString(), value.toString()));
		}
	}

	/*
	 * Public methods.
	 */
	
	/**
	 * Validate if the value is valid with respect to the minimum/maximum
	 * value range.
	 *
	 */
	public void validate(ValidationContext cxt, CharArrayReference value, TypeAnnotation typeAnnotation)
			throws ValidationException
	{
		assert typeAnnotation != null : "MinMaxFacet::validate(): typeAnnotation is null.";
		
		// The range check uses the typed value from the annotation; the lexical value only decides
		// whether the check runs at all.
		TypedValue valueType = typeAnnotation.getTypedValue();
		
		//	Validate value range.
		if (value != null)
		{
			// A null bound means no limit on that side.
			if (m_lowerBound != null)
			{
				boolean isFail = false;
				try
				{
					int result = m_lowerBound.compare(valueType);
					// compare() gives the sign of bound against value. For minInclusive 5, value 5
					// gives 0 and passes; minExclusive 5 rejects the same value.
					isFail = m_isLowerInclusive ? (result > 0) : (result >= 0);
				}
				catch (TLException e)
				{
					// A comparison that throws counts as out of range, so the value is reported
					// rather than accepted.
					isFail = true;
				}
				if (isFail)
				{
					//	Scheme Validation Constraint: facet valid.
					if (m_isLowerInclusive)
					{
						error(cxt, ValidationConstraint.minInclusiveValid(
							getSchemaComponent().toString(),
							valueType.toString(),
							m_lowerBound.toString()));
					}
					else
					{
						error(cxt, ValidationConstraint.minExclusiveValid(
							getSchemaComponent().toString(),
							valueType.toString(),
							m_lowerBound.toString()));
					}
				}
			}
			if (m_upperBound != null)
			{
				boolean isFail = false;

				// Validate maximum inclusive/exclusive value.
				try
				{
					int result = this.m_upperBound.compare(valueType);
					// For maxInclusive 10, value 10 gives 0 and passes; maxExclusive 10 rejects
					// it.
					isFail = this.m_isUpperInclusive ? (result < 0) : (result <= 0);
				}
				catch (TLException e)
				{
					isFail = true;
				}
				if (isFail)
				{
					//	Scheme Validation Constraint: facet valid.
					if (this.m_isUpperInclusive)
					{
						error(cxt, ValidationConstraint.maxInclusiveValid(
							getSchemaComponent().toString(),
							valueType.toString(),
							m_upperBound.toString()));
					}
					else
					{
						error(cxt, ValidationConstraint.maxExclusiveValid(
							getSchemaComponent().toString(),
							valueType.toString(),
							m_upperBound.toString()));
					}
			   }
			}
		}
	}

	/*
	 * Class methods.
	 */

	/**
	 * Get the class identifier.
	 */
	public int getClassId()
	{
		return (MinMaxFacet.CLASS);
	}

	/*
	 * Merging methods.
	 */
	
	/**
	 * Merge this validation facet with the specified validation facet.
	 * Returns <code>false</code> if the specified facet cannot be merged with this one.
	 */
	public boolean merge(ValidationContext cxt, ValidationFacet facet, boolean isRemoveDuplicates)
		throws ValidationException
	{
		assert facet != null : "ValidationFacet::merge(): facet is null.";
	
		boolean isMerged = false;
		switch (facet.getClassId())
		{
			case MaxExclusive.CLASS:	// maxExclusive
				// The cast assumes every facet reporting one of these ids is a MinMaxFacet; any
				// other class would throw ClassCastException.
				this.mergeMaxExclusive(cxt, (MinMaxFacet)facet);
				isMerged = true;
				break;
			case MaxInclusive.CLASS:	// maxInclusive
				this.mergeMaxInclusive(cxt, (MinMaxFacet)facet);
				isMerged = true;
				break;
			case MinExclusive.CLASS:	// minExclusive
				this.mergeMinExclusive(cxt, (MinMaxFacet)facet);
				isMerged = true;
				break;
			case MinInclusive.CLASS:	// minInclusive
				this.mergeMinInclusive(cxt, (MinMaxFacet)facet);
				isMerged = true;
				break;
			case (MinMaxFacet.CLASS):
				// The abstract base itself must never arrive here; with assertions disabled this
				// case returns false.
				assert false : "ValidationgFacet::merge(): found concrete MinMaxFacet.";
				break;
			default:
		}
		// A facet that took a minimum and a maximum of one restriction carries both bounds; the
		// bound its class does not name is merged as well.
		if (isMerged)
		{
			MinMaxFacet bounds = (MinMaxFacet)facet;
			boolean isUpper = (facet.getClassId() == MaxExclusive.CLASS) || (facet.getClassId() == MaxInclusive.CLASS);
			if (isUpper && (bounds.m_lowerLexical != null))
			{
				if (bounds.m_isLowerInclusive) this.mergeMinInclusive(cxt, bounds); else this.mergeMinExclusive(cxt, bounds);
			}
			else if (!isUpper && (bounds.m_upperLexical != null))
			{
				if (bounds.m_isUpperInclusive) this.mergeMaxInclusive(cxt, bounds); else this.mergeMaxExclusive(cxt, bounds);
			}
		}
		// false tells the caller that this facet kind is not merged here.
		return (isMerged); 
	}

	/**
	 * (Re)create the typed bounds with the basic type of the given component when they are
	 * missing or still of basic type 2 while the component's basic type is another one.
	 */
	protected void resolve(SchemaComponent parent)
		throws ValidationException
	{
		int id = parent.getBasicType();
		// && binds tighter than ||, so the bound is rebuilt when it is missing, or when it is of
		// type id 2 and the component's basic type is not 2. A bound of any other type id is kept.
		// With no lexical form the bound becomes null.
		if ((m_lowerBound == null) || (id != 2) && (m_lowerBound.getTypeId() == 2))
		{
			m_lowerBound = m_lowerLexical != null ? createBoundary(m_lowerLexical, id) : null;
		}
		if ((m_upperBound == null) || (id != 2) && (m_upperBound.getTypeId() == 2))
		{
			m_upperBound = m_upperLexical != null ? createBoundary(m_upperLexical, id) : null;
		}
	}

	/**
	 * Merge <i>maxExclusive</i>.
	 */
	protected void mergeMaxExclusive(ValidationContext cxt, MinMaxFacet constrainingFacet)
		throws ValidationException
	{
		// Resolve the constraining facet against this component.
		constrainingFacet.resolve(getSchemaComponent());

		// With a fixed upper bound the error is reported and the existing bound, flags and lexical
		// form are left unchanged.
		if (m_isUpperFixed)
		{
			//	Schema Component Constraint: the upper bound facet is fixed.
			cxt.error(SchemaComponentConstraint.fixedFacetModification(getSchemaComponent().toString(),
								getUpperBoundaryName().toString()));
		}
		else
		{
			/*
			 * Local variables.
			 */
			SchemaComponent type = getSchemaComponent();
			// True only when the constraining facet belongs to this very component; the
			// same-restriction pairing rules and some error choices below depend on it.
			boolean isRestriction = (type == constrainingFacet.getSchemaComponent());
			TypedValue upperLexical = constrainingFacet.m_upperBound;
			// Even after resolve() the incoming bound may still be of type id 2; it is then
			// rebuilt from its lexical form with this component's basic type, since compare()
			// needs both sides of the same basic type.
			if ((upperLexical == null) || (upperLexical.getTypeId() == 2))
			{
				upperLexical = createBoundary(constrainingFacet.m_upperLexical, type.getBasicType());
			}
		
			/* 
			 * maxExclusive and maxInclusive cannot both be given in the same restriction.
			 */
			if ((m_upperBound != null) && m_isUpperInclusive && isRestriction)
			{
				cxt.error(SchemaComponentConstraint.maxInclusiveMaxExclusive(type.toString()));
			}
		
			// Range checks run only once the component is resolved; the updates below are applied
			// either way.
			if (type.isResolved())
			{
				if (m_upperBound != null)
				{
					boolean isFail = false;
					try
					{
						/*
						 * The new maxExclusive must not have a greater value space.
						 */
						isFail = m_upperBound.compare(upperLexical) < 0;
					}
					catch (TLException e)
					{
						isFail = true;
					}
					if (isFail)
					{
						if (m_isUpperInclusive)
						{
							cxt.error(SchemaComponentConstraint.maxExclusiveValid2(type.toString(),
								m_upperBound.toString(), upperLexical.toString()));
						}
						else
						{	
							cxt.error(SchemaComponentConstraint.maxExclusiveValid1(type.toString(),
								m_upperBound.toString(), upperLexical.toString()));
						}
					}				
				}

				/*
				 *  Test if lower bound constraint is broken by upper bound constraint.
				 */
				if (m_lowerBound != null)
				{
					boolean isFail = false;
					
					try
					{
						// Any lower bound at or above a new exclusive max leaves an empty range,
						// e.g. minInclusive 5 with maxExclusive 5.
						isFail = (m_lowerBound.compare(upperLexical) >= 0);
					}
					catch (TLException e)
					{
						isFail = true;
					}
					
					if (isFail)
					{
						if (m_isUpperInclusive)
						{
							cxt.error(SchemaComponentConstraint.maxExclusiveValid3(type.toString(),
								m_lowerBound.toString(), upperLexical.toString()));
						}
						else
						{
							if (isRestriction)
							{
								cxt.error(SchemaComponentConstraint.maxExclusiveValid4(type.toString(),
									m_lowerBound.toString(), upperLexical.toString()));
							}
							else
							{
								cxt.error(SchemaComponentConstraint.minExclusiveLessThanMaxExclusive(type.toString(),
									m_lowerBound.toString(), upperLexical.toString()));								
							}
						}								
					}
				}
			}
	
			/*
			 * 	Apply updates.
			 */
			m_upperBound = upperLexical;
			// The whole upper side, including inclusiveness and fixedness, is taken over from the
			// constraining facet.
			m_upperLexical = constrainingFacet.m_upperLexical;
			m_isUpperInclusive = constrainingFacet.m_isUpperInclusive;
			m_isUpperFixed = constrainingFacet.m_isUpperFixed; 
		}
	}

	/**
	 * Merge <i>maxInclusive</i>.
	 */
	protected void mergeMaxInclusive(ValidationContext cxt, MinMaxFacet constrainingFacet)
		throws ValidationException
	{
		// Resolve the constraining facet against this component.
		constrainingFacet.resolve(this.getSchemaComponent());

		if (m_isUpperFixed)
		{
			//	Schema Component Constraint: the upper bound facet is fixed.
			cxt.error(SchemaComponentConstraint.fixedFacetModification(getSchemaComponent().toString(),
								getUpperBoundaryName().toString()));
		}
		else
		{
			/*
			 * Local variables.
			 */
			SchemaComponent type = this.getSchemaComponent();
			boolean isRestriction = type == constrainingFacet.getSchemaComponent();
			TypedValue upperLexical = constrainingFacet.m_upperBound;
			if ((upperLexical == null) || (upperLexical.getTypeId() == 2))
			{
				upperLexical = createBoundary(constrainingFacet.m_upperLexical, type.getBasicType());
			}
	
			if (type.isResolved())
			{
				/*
				 * 	maxInclusive and maxExclusive cannot both be given in the same restriction.
				 */
				if ((m_upperBound != null) && (m_isUpperInclusive == false) && isRestriction)
				{
					cxt.error(SchemaComponentConstraint.maxInclusiveMaxExclusive(this.getSchemaComponent().toString()));				
				}
				 
				/*
				*	Check if maxInclusive of the same restriction lies below minInclusive.
				*/
				if (isRestriction && (m_lowerBound != null) && m_isLowerInclusive)
				{
					boolean isFail = false;
					
					try
					{
						/*
						 * minInclusive must be less than or equal to maxInclusive.
						 */
						isFail = this.m_lowerBound.compare(upperLexical) > 0;
					}
					catch (TLException e)
					{ 
						isFail = true;
					}
					if (isFail)
					{
						cxt.error(SchemaComponentConstraint.minInclusiveLessThanMaxInclusive(
								this.getSchemaComponent().toString(),
								this.m_lowerBound.toString(), upperLexical.toString()));
					}
				}
	
				/*
				 * Redefinitions of maxInclusive must have lesser or equal value space.
				 */
				if (m_upperBound != null)
				{
					boolean isFail = false;
	
					try
					{
						/*
						 * maxInclusive must not have a greater value space.
						 */
						int compare = m_upperBound.compare(upperLexical);
						// Existing maxExclusive 10 with new maxInclusive 10 gives 0 and fails,
						// because 10 would become allowed; an existing maxInclusive 10 accepts it.
						isFail = m_isUpperInclusive ? (compare < 0) : (compare <= 0);
					}
					catch (TLException e)
					{
						isFail = true;
					}
					if (isFail)
					{
						if (m_isUpperInclusive)
						{	
							cxt.error(SchemaComponentConstraint.maxInclusiveValid1(
									this.getSchemaComponent().toString(),
									this.m_upperBound.toString(), upperLexical.toString()));
						}
						else
						{
							cxt.error(SchemaComponentConstraint.maxInclusiveValid2(
									this.getSchemaComponent().toString(),
									this.m_upperBound.toString(), upperLexical.toString()));
						}
					}
				}
	
				/*
				 * 	Test if lower bound constraint is broken by the new maxInclusive.
				 */
				if (m_lowerBound != null)
				{
					boolean isFail = false;
	
					try
					{
						/*
						 * minInclusive must be less than or equal to the overriding max inclusive.
						 * minExclusive must be less than maxInclusive.
						 */
						int compare = m_lowerBound.compare(upperLexical);
						// minInclusive 5 with maxInclusive 5 leaves the single value 5 and passes;
						// minExclusive 5 with maxInclusive 5 is empty and fails.
						isFail = m_isLowerInclusive ? (compare > 0) : (compare >= 0);
					}
					catch (TLException e)
					{
						isFail = true;
					}
					if (isFail)
					{	
						if (m_isLowerInclusive)
						{	
							cxt.error(SchemaComponentConstraint.maxInclusiveValid3(
								this.getSchemaComponent().toString(),
								this.m_lowerBound.toString(), upperLexical.toString()));
						}
						else
						{
							cxt.error(SchemaComponentConstraint.maxInclusiveValid4(
								this.getSchemaComponent().toString(),
								this.m_lowerBound.toString(), upperLexical.toString()));
						}
					}
				}
			}
	
			/*
			 * 	Apply updates.
			 */ 
			this.m_upperBound = upperLexical;
			this.m_upperLexical = constrainingFacet.m_upperLexical;
			this.m_isUpperInclusive = constrainingFacet.m_isUpperInclusive;
			this.m_isUpperFixed = constrainingFacet.m_isUpperFixed;
		}
	}

	/**
	 * Merge <i>minExclusive</i>.
	 */
	protected void mergeMinExclusive(ValidationContext cxt, MinMaxFacet constrainingFacet)
		throws ValidationException
	{
		// Resolve the constraining facet against this component.
		constrainingFacet.resolve(this.getSchemaComponent());

		if (m_isLowerFixed)
		{
			//	Schema Component Constraint: the lower bound facet is fixed.
			cxt.error(SchemaComponentConstraint.fixedFacetModification(getSchemaComponent().toString(),
								getLowerBoundaryName().toString()));
		}
		else
		{
			/*
			 * Local variables.
			 */
			SchemaComponent type = getSchemaComponent();
			boolean isRestriction = type == constrainingFacet.getSchemaComponent();
			TypedValue lowerLexical = constrainingFacet.m_lowerBound;
			if ((lowerLexical == null) || (lowerLexical.getTypeId() == 2))
			{
				lowerLexical = createBoundary(constrainingFacet.m_lowerLexical, type.getBasicType());
			}

			/* 
			 * minExclusive and minInclusive cannot both be given in the same restriction.
			 */
			if (isRestriction && (this.m_lowerBound != null) && this.m_isLowerInclusive)
			{
				cxt.error(SchemaComponentConstraint.minInclusiveMinExclusive(type.toString()));			
			}
	
			/*
			 * - Cannot have smaller value space than parent.
			 * - Raise error if redefined lower bound is not within range.
			 */
			if (type.isResolved())
			{
				if (isRestriction && (this.m_upperBound != null) && this.m_isUpperInclusive)
				{
					boolean isFail = false;
					try
					{	
						/*
						 * minExclusive must not exceed maxInclusive.
						 */
						isFail = this.m_upperBound.compare(lowerLexical) < 0;
					}
					catch (TLException e)
					{
						isFail = true;
					}
	
					if (isFail)
					{
						cxt.error(SchemaComponentConstraint.minExclusiveLessThanMaxInclusive(
								type.toString(),
								lowerLexical.toString(), this.m_upperBound.toString()));																					
					}
				}			
	
				if (this.m_lowerBound != null)
				{
					boolean isFail = false;
					
					try
					{	
						/*
						 * minExclusive should be more restrictive than the current lower bound.
						 */
						int compare = this.m_lowerBound.compare(lowerLexical);
						// Existing minInclusive 5 with new minExclusive 5 gives 0 and passes,
						// since it only drops 5; a new bound below the existing one fails.
						isFail = compare > 0;
					}
					catch (TLException e)
					{
						isFail = true;
					}
	
					if (isFail)
					{  
						if (this.m_isLowerInclusive)
						{
							cxt.error(SchemaComponentConstraint.minExclusiveValid3(
								type.toString(),
								this.m_lowerBound.toString(), lowerLexical.toString()));																					
						}
						else
						{
							cxt.error(SchemaComponentConstraint.minExclusiveValid1(
								type.toString(),
								this.m_lowerBound.toString(), lowerLexical.toString()));																					
						}
					}
				}
	
				/*
				 * minExclusive must be less than the existing maxInclusive or maxExclusive.
				 */
				if (m_upperBound != null)
				{
					boolean isFail = false;
	
					try
					{
						int compare = this.m_upperBound.compare(lowerLexical);
						// maxInclusive 5 with minExclusive 5 gives 0 and fails, as no value is
						// both above 5 and at most 5.
						isFail = m_isUpperInclusive ? compare <= 0 : compare < 0;
					}
					catch (TLException e)
					{
						isFail = true;
					}   
					if (isFail)
					{  
						if (m_isLowerInclusive)
						{
							cxt.error(SchemaComponentConstraint.maxInclusiveValid2(
								type.toString(),
								this.m_upperBound.toString(), lowerLexical.toString()));																					
						}
						else
						{
							cxt.error(SchemaComponentConstraint.maxInclusiveValid4(
								type.toString(),
								this.m_upperBound.toString(), lowerLexical.toString()));																					
						}											
					}
				}
			}
			
			/*
			 * Apply updates.
			 */
			this.m_lowerBound = lowerLexical;
			this.m_lowerLexical = constrainingFacet.m_lowerLexical;
			this.m_isLowerInclusive = constrainingFacet.m_isLowerInclusive;
			this.m_isLowerFixed = constrainingFacet.m_isLowerFixed;			
		}
	}

	/**
	 * Merge <i>minInclusive</i>.
	 */
	protected void mergeMinInclusive(ValidationContext cxt, MinMaxFacet constrainingFacet) throws ValidationException
	{
		// Resolve the constraining facet against this component.
		constrainingFacet.resolve(getSchemaComponent());

		if (m_isLowerFixed)
		{
			//	Schema Component Constraint: the lower bound facet is fixed.
			cxt.error(SchemaComponentConstraint.fixedFacetModification(getSchemaComponent().toString(),
								getLowerBoundaryName().toString()));
		}
		else
		{
			/*
			 * Local variables.
			 */
			SchemaComponent type = getSchemaComponent();
			boolean isRestriction = type == constrainingFacet.getSchemaComponent();
			TypedValue lowerLexical = constrainingFacet.m_lowerBound;
			if ((lowerLexical == null) || (lowerLexical.getTypeId() == 2))
			{
				lowerLexical = createBoundary(constrainingFacet.m_lowerLexical, type.getBasicType());
			}
	
			/*
			 * minInclusive and minExclusive cannot both be given in the same restriction.
			 */
			if (isRestriction && (m_lowerBound != null) && !m_isLowerInclusive)
			{
				cxt.error(SchemaComponentConstraint.minInclusiveMinExclusive(type.toString()));			
			}
	
			/*
			 * - cannot have smaller value space than parent.
			 * - Raise error if redefined lower bound is not within range. 
			 */
			if (type.isResolved())
			{
				// Only a maxExclusive of the same restriction is checked here; equality already
				// empties the range.
				if (isRestriction && (m_upperBound != null) && !this.m_isUpperInclusive)
				{
					boolean isFail = false;
					
					try
					{
						/*
						 * minInclusive must be less than maxExclusive.
						 */
						isFail = m_upperBound.compare(lowerLexical) <= 0;
					}
					catch (TLException e)
					{
						isFail = true;
					}
					
					if (isFail)
					{
						cxt.error(SchemaComponentConstraint.minInclusiveLessThanMaxExclusive(
								type.toString(),
								lowerLexical.toString(), m_upperBound.toString()));																										
					}
				}			
							
				/*
				 * minInclusive should be more restrictive than the current lower bound.
				 */
				if (m_lowerBound != null)
				{
					boolean isFail = false;
	
					try
					{
						int compare = m_lowerBound.compare(lowerLexical);
						// Existing minExclusive 5 with new minInclusive 5 gives 0 and fails,
						// because 5 would become allowed.
						isFail = m_isLowerInclusive ? compare > 0 : compare >= 0;
					}
					catch (TLException e)
					{
						isFail = true;
					}
	
					if (isFail)
					{  
						if (m_isLowerInclusive)
						{
							cxt.error(SchemaComponentConstraint.minInclusiveValid1(
									type.toString(),
									m_lowerBound.toString(),
									lowerLexical.toString()));						
						}
						else
						{
							cxt.error(SchemaComponentConstraint.minInclusiveValid3(
								type.toString(),
								m_lowerBound.toString(),
								lowerLexical.toString()));
						}
					}
				}
	
				/*
				 * minInclusive must not exceed the existing upper bound.
				 */
				if (m_upperBound != null)
				{
					boolean isFail = false;
	
					try
					{
						int compare = m_upperBound.compare(lowerLexical);
						// maxInclusive 5 with minInclusive 5 gives 0 and passes; maxExclusive 5
						// with minInclusive 5 fails.
						isFail = m_isUpperInclusive ? compare < 0 : compare <= 0;
					}
					catch (TLException e)
					{
						isFail = true;
					}   
					if (isFail)
					{  
						if (m_isLowerInclusive)
						{
							cxt.error(SchemaComponentConstraint.minInclusiveValid2(
									type.toString(),
									m_upperBound.toString(), lowerLexical.toString()));																					
						}
						else
						{
							cxt.error(SchemaComponentConstraint.minInclusiveValid4(
									type.toString(),
									m_upperBound.toString(), lowerLexical.toString()));																					
						}											
					}
				}
			}
			/*
			 * Apply updates.
			 */
			this.m_lowerBound = lowerLexical;
			this.m_lowerLexical = constrainingFacet.m_lowerLexical;
			this.m_isLowerInclusive = constrainingFacet.m_isLowerInclusive;
			this.m_isLowerFixed = constrainingFacet.m_isLowerFixed;
		}
	}
	
	/**
	 * Name of the facet that defines the upper boundary.
	 */
	protected final CharArrayReference getUpperBoundaryName()
	{
		// Reads the current inclusive flag, so in merge errors it names the existing facet, not
		// the incoming one.
		return (m_isUpperInclusive ? MAX_INCLUSIVE : MAX_EXCLUSIVE); 
	}
	
	/**
	 * Name of the facet that defines the lower boundary.
	 */
	protected final CharArrayReference getLowerBoundaryName()
	{
		return (m_isLowerInclusive ? MIN_INCLUSIVE : MIN_EXCLUSIVE); 
	}
	
	
	/*
	 * Accessor methods for use by subclasses.
	 */
	
	/**
	 * Set value of upper boundary of validation range.
	 */
	protected final void setUpperBoundary(int typeId, CharArrayReference upperBound)
	{
		// Only the typed bound changes; the lexical form stays as it was, and the copy constructor
		// rebuilds bounds from the lexical form alone.
		m_upperBound = createBoundary(upperBound, typeId);
	}
	
	/**
	 * Set value of lower boundary of validation range.
	 */
	protected final void setLowerBoundary(int typeId, CharArrayReference lowerBound)
	{
		m_lowerBound = createBoundary(lowerBound, typeId);
	}
}
