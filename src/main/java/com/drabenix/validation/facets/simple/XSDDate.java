/*
 * Validates xsd:date literals of the form [-]YYYY-MM-DD, optionally followed by a dot with digits
 * and a time zone, and limits merges to enumeration, ordering and pattern facets. validateType
 * walks the value with a single position cursor: it locates the year by the first '-' after an
 * optional sign, checks the month and day digits and separator, converts the year, tests the day
 * against the month using isLeapViaPopeGregory, then checks any fraction and a 'Z' or signed hh:mm
 * suffix. Each failure returns false and reports to the context only when hasEnumerations is set.
 */
package com.drabenix.validation.facets.simple;

import com.drabenix.error.ValidationException;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharacterClasses;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.TypeAnnotation;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.ValidationConstraint;
import com.drabenix.validation.facets.ValidationFacet;
import com.drabenix.validation.facets.constraining.Enumeration;
import com.drabenix.validation.facets.constraining.MaxExclusive;
import com.drabenix.validation.facets.constraining.MaxInclusive;
import com.drabenix.validation.facets.constraining.MinExclusive;
import com.drabenix.validation.facets.constraining.MinInclusive;
import com.drabenix.validation.facets.constraining.PatternFacet;

/**
 * The built-in datatype<code>xsd:date</code>
 * 
 */
public final class XSDDate extends XDTAnyAtomicType {
    
    /**
     * The class id for this class.
     */
	public final static int CLASS = 16;
    
	// Constants
    
    private final static int MIN_YEAR_LENGTH = 4;
   	/**
   	 * Shortest accepted literal, ten characters as in 2004-02-29; anything shorter fails before
   	 * any index is read.
   	 */
   	private final static int MIN_DATE_LENGTH = 10;
   	/**
   	 * Day limits indexed by month minus one; February holds 28, and the leap case is handled apart
   	 * in validateType.
   	 */
   	private final static int DAYS_PER_MONTH[] = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

   	private final static char ZULU_TIME = 'Z';
   	/**
   	 * Characters after the zone sign: two hour digits, the colon and two minute digits.
   	 */
   	private final static int TZ_COUNT = 5;
   	
	/**
	 * First year to which the century rule applies in isLeapViaPopeGregory; earlier positive years
	 * use divisibility by four alone.
	 */
	public static final int  GREGORY_CALENDAR = 1582;

   	/**
     * Constructor for XSDDate
     * 
     * @param schemaComponent - parent schema component object
     */
	public XSDDate(SchemaComponent schemaComponent) {
	    super(schemaComponent);
	    // Only this constructor sets white space to 1; the copy constructor leaves it to the
	    // superclass copy.
	    setWhiteSpace(1);
	}

	public XSDDate(SchemaComponent schemaComponent, XSDDate orig) {
		super(schemaComponent, orig);
	}

    /**
     * Validates the <code>xsd:date</code> literal's value.
     * 
     * @param context
     * @param value - the document atomic literal value to be validated
     * @param hasEnumerations
     * @return true - valid
     * @throws ValidationException
     */
	protected boolean validateType(ValidationContext context, CharArrayReference value, TypeAnnotation annotation, boolean hasEnumerations) throws ValidationException {
        assert (value != null) : "XSDDate::validate(): value is null.";

		final int anyPos = value.length();
		if (anyPos < MIN_DATE_LENGTH) {
	    	if (hasEnumerations) {
                context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
            }
			return false;
		} 
		
		// process leading '-'
		int startPos = 0;
		// A leading minus marks a negative year; startPos skips it so the year digits begin after
		// it and the sign is applied later.
		if (value.charAt(0) == '-') {
		    startPos++;
		}
		
		// process year
		int pos;
	    // pos is the first '-' at or after startPos; fails when indexOf finds none (-1), finds
	    // fewer than four year digits before it, or leaves too few characters for -MM-DD.
	    if ((pos = value.indexOf('-',startPos)) - startPos < MIN_YEAR_LENGTH || pos + 5 >= anyPos) {
	    	if (hasEnumerations) {
                context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
            }
			return false;
		}
		// Day digits sit at pos+4 and pos+5; for 2004-02-29 the year dash is at 4, so the day is
		// read at 8 and 9 and the month dash is checked at 7.
		char tens = value.charAt(pos + 4);
		char ones = value.charAt(pos + 5);
		if (!CharacterClasses.isDigit(tens) || !CharacterClasses.isDigit(ones)) {
	    	if (hasEnumerations) {
                context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
            }
			return false;
		}
		if (value.charAt(pos + 3) != '-') {
	    	if (hasEnumerations) {
                context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
            }
			return false;
		}
		// tens and ones are overwritten with the month digits here, which prnMth uses below, so
		// the day must be read again later.
		tens = value.charAt(pos + 1);
		ones = value.charAt(pos + 2);
		if (!CharacterClasses.isDigit(tens) || !CharacterClasses.isDigit(ones)) {
	    	if (hasEnumerations) {
                context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
            }
			return false;
		}

		int prnYear = 0;
		// Converts the year right to left, stopping before the sign; M grows tenfold each step
		// since (M<<3)+(M<<1) is 8M+2M. For 2004 the loop adds 4, 0, 0 and then 2000.
		for (int I = pos - 1, M = 1; I >= startPos; I--) {
		    char digit = value.charAt(I);
			if (CharacterClasses.isDigit(digit)) {
			    prnYear += (digit - '0') * M;
			    M = (M << 3) + (M << 1);
			} else {
		    	if (hasEnumerations) {
                    context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                }
		    	
				return false;
			}
		}
        boolean isLeap = false;
		// Rejects year 0000 and any year longer than four digits with a leading zero, e.g. 02004,
		// while 0999 passes because it has exactly four digits.
		if (prnYear == 0 || (pos - startPos > MIN_YEAR_LENGTH && value.charAt(startPos) == '0')) {
	    	if (hasEnumerations) {
                context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
            }
			return false;
		}
		// The sign is applied again so negative years take the offset rule in
		// isLeapViaPopeGregory.
		isLeap = isLeapViaPopeGregory(startPos > 0 ? -prnYear : prnYear);

		// process month
		final int prnMth = (tens - '0') * 10 + (ones - '0');
		
		// process day
		int M = (tens = value.charAt(pos + 4)) - '0';
		int N = (ones = value.charAt(pos + 5)) - '0';
		int prnDay = M * 10 + N;
		
		// Only a leap February allows day 29; every other case, including an out-of-range month,
		// goes through the table check.
		if (prnMth == 2 && isLeap) {
		    if (prnDay < 1 || prnDay > 29) {
		    	if (hasEnumerations) {
                    context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
		        }
				return false;
			} 
		} else { 
		    // The month range is tested before DAYS_PER_MONTH is indexed, so month 00 or 13 fails
		    // without an array index error.
		    if (prnMth < 1 || prnMth > 12 || prnDay < 1 || prnDay > DAYS_PER_MONTH[prnMth - 1]) {
		    	if (hasEnumerations) {
                    context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                }
		    	
				return false;
			}
		}

		// pos moves past the day, and with nothing left the value is valid; for 2004-02-29Z pos
		// becomes 10, where Z is read.
		if ((pos += 6) < anyPos) {
		    char digit = value.charAt(pos);
		    if (digit == '.') {
			    // A dot needs at least one digit after it; further digits are skipped, and the
			    // first non-digit starts the zone.
			    if (++pos >= anyPos || !CharacterClasses.isDigit(value.charAt(pos))) {
			    	if (hasEnumerations) {
                        context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                    }
			    	
					return false;
				}
				for (++pos;pos < anyPos;pos++) {
				    if (!CharacterClasses.isDigit(value.charAt(pos))) {
				        break;
				    }
				}
			}

	// process zone

			if (pos < anyPos) {
			    digit = value.charAt(pos);
			    if (digit == ZULU_TIME) {
				    // Z must be the last character, so 2004-02-29Z1 fails.
				    if (++pos != anyPos) {
				    	if (hasEnumerations) {
                            context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                        }
				    	
						return false;
					}
				} else {
				    if (digit != '+' && digit != '-') {
				    	if (hasEnumerations) {
                            context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                        }
				    	
						return false;
					}

                    // Exactly five characters must follow the sign, e.g. +05:30; a shorter or
                    // longer suffix fails before any digit is read, which also keeps the reads
                    // below in range.
                    if (++pos + TZ_COUNT != anyPos) {
				    	if (hasEnumerations) {
                            context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                        }
				    	
						return false;
					}
					tens = value.charAt(pos);
					ones = value.charAt(pos + 1);
					final char minuteTens = value.charAt(pos + 3);
					final char minuteOnes = value.charAt(pos + 4);
					if (!CharacterClasses.isDigit(tens) || !CharacterClasses.isDigit(ones) || !CharacterClasses.isDigit(minuteTens) || !CharacterClasses.isDigit(minuteOnes) || value.charAt(pos + 2) != ':') {
				    	if (hasEnumerations) {
                            context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                        }
				    	
						return false;
					}
					M = (tens - '0') * 10 + (ones - '0');
					// Hours above 14 fail, and 14 is allowed only with minutes 00, so +14:00
					// passes and +14:30 fails.
					if (M > 14 || (M == 14 && (minuteTens != '0' || minuteOnes != '0'))) {
				    	if (hasEnumerations) {
                            context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                        }
				    	
						return false;
					}

					N = (minuteTens - '0') * 10 + (minuteOnes - '0');
					// Minutes above 59 fail, e.g. +05:60.
					if (N > 59) {
                    	if (hasEnumerations) {
                            context.error(ValidationConstraint.simpleTypeValidation(getSchemaComponent().toString(), value.toString(), getDataTypeName()));
                        }
					    
						return false;
					}
				}
			}       
		}     
		return true;
	}
	
	/**
	 * Determines if the given year is a leap year using the Pope Gregory method.
	 *
	 * Years before 1582AD follow the Julian rule.
	 * 
	 * @param year the year to be tested
	 * @return <code>true</code> iff <code>year</code> is leap year
	 */
	protected final static boolean isLeapViaPopeGregory (long year) {
		
		// Years before 1 AD are offset by one
	    if (year < 0) {
	        // year+1 is tested, so -1 maps to 0 and -5 to -4, both leap; & 3 on the two's
	        // complement value gives the remainder modulo four for negatives too.
	        return ((year + 1) & 3 /* divisable by 4 - inline */) == 0 ? true : false;
		}
		
		// Before 1582AD the Julian calendar was used, afterwards the Gregorian calendar
		if (year < GREGORY_CALENDAR) {
			// Before 1582 every fourth year is leap, so 1500 counts as leap here.
			return (year & 3 /* divisable by 4 - inline */) == 0 ? true
			: false;
		} else {
			if ((year & 3 /* divisable by 4 - inline */) != 0) {
				return false;
			} else {
				// From 1582 on, a century year is leap only when it divides by 400: 1900 is not,
				// 2000 is.
				if ((year % 100) != 0) {
					return true;
				} else {
					if ((year % 400) != 0) {
						return false;
					} else {
						return true;
					}
				}
			}
		}

	}

    /**
     * Internal class identifier for the <code>xsd:date</code> class.
     */
    public final int getClassId() {
        return XSDDate.CLASS;
    }

    /**
     * Facets with any other class id are refused with false and not merged.
     */
    public boolean merge(ValidationContext context, ValidationFacet facet, boolean isValidityFacet) throws ValidationException {
        switch (facet.getClassId()) {
			case Enumeration.CLASS :
			case MaxExclusive.CLASS :
			case MaxInclusive.CLASS :
			case MinExclusive.CLASS :
			case MinInclusive.CLASS :
			case PatternFacet.CLASS :
			    return super.merge(context, facet, isValidityFacet);
		}
	    return false;
	}

	public ValidationFacet copy(SchemaComponent schemaComponent) {
		return new XSDDate(schemaComponent, this);
	}

    public int getDataType() {
        return 14;
    }
}
