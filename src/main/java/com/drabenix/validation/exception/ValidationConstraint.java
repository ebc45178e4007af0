package com.drabenix.validation.exception;

import com.drabenix.error.LocaleMessages;
import com.drabenix.error.ValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * An object of this class carries error details. 
 */
public class ValidationConstraint extends ValidationException
{
    /**
     * Map containing the errorCodes etc for this specific application
     */
    private static final Map<String, LocaleMessages> m_codeMap = new HashMap<String, LocaleMessages>();

    /**
     * An array that contains parameters substituted into the message
     */
    private Object[] m_arguments;

    /**
     * Only the instance field m_arguments is serialized with the exception; the static registry is
     * not. The factories put only Strings and Integers into that array, and both are serializable.
     * An array passed to setArguments needs serializable elements as well, or serializing the
     * exception fails.
     */
    private static final long serialVersionUID = 1220425248L;

    /**
     * Returns a ValidationConstraint object for reporting
     * non-numeric characters in a string during validation of decimals etc.
     */
    public static ValidationConstraint illegalNumberChar(String string)
    {
        // Codes without a constraint name pass null as the type. The factories that do pass a type
        // use the same name that their registered text begins with.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00001", null
        );
        // The list only stages the values in placeholder order. toArray gives the Object[] kept in
        // m_arguments, here a single element that fills {0}.
        List<String> arguments = new ArrayList();
        arguments.add(string);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * that an element was not in the required group facet set during
     * validation of list items.
     */
    public static ValidationConstraint notInGroup(String string)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00002", null
        );
        List<String> arguments = new ArrayList();
        arguments.add(string);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * that an attempt was made to define a fixed value that conflicts with the
     * fixed value in the simple type definition
     * @param component the component to which reporting relates
     * @param fixedValue the value the component has
     */
    public static ValidationConstraint invalidFixedValue
    (
        String component, String fixedValue, String expectedValue
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00003", "cvc-fixed-value"
        );
        // Fills code 00003: component {0}, value found {1}, expected fixed value {2}. The text
        // reads {1} and {2} before {0}, so slot order and reading order differ.
        List<String> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(fixedValue);
        arguments.add(expectedValue);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a mismatch between the length of an instance value
     * and the value set by the length facet.
     * @param component  the component to which the reporting applies
     * @param instanceValue the instance value
     * @param instanceLength the length detected
     * @param facetLength the length set by the length facet
     */
    public static ValidationConstraint lengthInvalid
    (
        String component, String instanceValue, int instanceLength,
        int facetLength
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00004", "cvc-length-valid"
        );
        // This order fixes the placeholders of code 00004: component {0}, value {1}, instance
        // length {2}, facet length {3}. For example, lengthInvalid("Code", "abcd", 4, 3) stores
        // {"Code", "abcd", 4, 3}, which gives "Length of [abcd], [4], does not match <length>
        // facet of [3] in [Code]."
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(instanceValue);
        // The ints are boxed so they can sit in the Object[] next to the strings.
        arguments.add(new Integer(instanceLength));
        arguments.add(new Integer(facetLength));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an illegal list facet format error.
     * @param component  the component to which the reporting applies.
     */
    public static ValidationConstraint illegalListFacetFormat(String component)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00005", null
        );
        List<String> arguments = new ArrayList();
        arguments.add(component);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an invalid simple component.
     * @param component  the component to which the reporting applies.
     */
    public static ValidationConstraint invalidSimpleType(String component)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00006", null
        );
        List<String> arguments = new ArrayList();
        arguments.add(component);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an unresolved component.
     * @param component  the component to which the reporting applies.
     */
    public static ValidationConstraint
        unresolvedComponent(String component)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00008", "cvc-resolve-instance"
        );
        List<String> arguments = new ArrayList();
        arguments.add(component);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a fraction digits exceeded error for an instance of a decimal type.
     * @param component  the component to which the reporting applies
     * @param instanceValue  the instance value
     * @param instanceDigits the number of fraction digits in the instance
     *      value
     */
    public static ValidationConstraint fractionDigitsExceeded
    (
        String component, String instanceValue, int instanceDigits
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00009", "cvc-fractionDigits-valid"
        );
        // For code 00009, {2} receives instanceDigits, the count of fraction digits found in the
        // instance value.
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(instanceValue);
        arguments.add(new Integer(instanceDigits));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a total digits exceeded error for an instance of a decimal type.
     * @param component the component to which the reporting applies
     * @param instanceValue the instance value
     * @param instanceDigits the total number of digits in the instance value
     */
    public static ValidationConstraint totalDigitsExceeded
    (
        String component, String instanceValue, int instanceDigits
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00010", "cvc-totalDigits-valid"
        );
        // For code 00010, {2} receives instanceDigits, the total digit count found in the instance
        // value.
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(instanceValue);
        arguments.add(new Integer(instanceDigits));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a maxLength exceeded error for an instance of a string type.
     * @param component the component to which the reporting applies
     * @param instanceValue the instance value
     * @param instanceLength the length of the instance value
     * @param maxLength the maximum allowed length by the simple component
     */
    public static ValidationConstraint maxLengthInvalid
    (
        String component, String instanceValue, int instanceLength,
        int maxLength
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00011", "cvc-maxLength-valid"
        );
        // Same four-slot layout as lengthInvalid. For example, maxLengthInvalid("Name", "abcdef",
        // 6, 5) gives "Length of [abcdef], [6], exceeds <maxLength> facet of [5] in [Name]."
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(instanceValue);
        arguments.add(new Integer(instanceLength));
        arguments.add(new Integer(maxLength));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a minLength exceeded error for an instance of a string type.
     * @param component the component to which the reporting applies
     * @param instanceValue the instance value
     * @param instanceLength the instance length
     * @param minLength  the minLength defined by the simple type
     */
    public static ValidationConstraint minLengthInvalid
    (
        String component, String instanceValue, int instanceLength,
        int minLength
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00012", "cvc-minLength-valid"
        );
        // Component {0}, value {1}, its length {2}, the minLength facet {3}, as in
        // maxLengthInvalid.
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(instanceValue);
        arguments.add(new Integer(instanceLength));
        arguments.add(new Integer(minLength));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a maxExclusive facet exceeded error for an instance of a
     * simple type.
     * @param component the component to which the reporting applies
     * @param instanceValue the instance value
     * @param maxValue the maximum allowed value not inclusive
     */
    public static ValidationConstraint maxExclusiveValid
    (
        String component, String instanceValue, String maxValue
    )
    {
        // Code 00013 carries three arguments with the component at {0}. maxExclusiveExceeded
        // shares the type "cvc-maxExclusive-valid" but uses code 00040 with only value and limit.
        // The two codes expect different array shapes, so they cannot be swapped.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00013", "cvc-maxExclusive-valid"
        );
        // Component {0}, instance value {1}, exclusive limit {2}. The limit is passed as text, so
        // no numeric conversion happens here.
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(instanceValue);
        arguments.add(maxValue);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a maxInclusive facet exceeded error for an instance of a
     * simple type.
     * @param component the component to which the reporting applies
     * @param instanceValue the instance value
     * @param maxValue the maximum allowed value including the value
     */
    public static ValidationConstraint maxInclusiveValid
    (
        String component, String instanceValue, String maxValue
    )
    {
        // Pairs with maxInclusiveExceeded (code 00042), which has no component slot. Keep the
        // component, value, limit order for {0}, {1}, {2}.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00014", "cvc-maxInclusive-valid"
        );
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(instanceValue);
        arguments.add(maxValue);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a minExclusive facet exceeded error for an instance of a
     * simple type.
     * @param component the component to which the reporting applies
     * @param instanceValue the instance value
     * @param minValue the minimum allowed value not inclusive
     */
    public static ValidationConstraint minExclusiveValid
    (
        String component, String instanceValue, String minValue
    )
    {
        // Pairs with minExclusiveExceeded (code 00043). This code adds the component at {0}.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00015", "cvc-minExclusive-valid"
        );
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(instanceValue);
        arguments.add(minValue);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a minInclusive facet exceeded error for an instance of a
     * simple type.
     * @param component the component to which the reporting applies
     * @param instanceValue the instance value
     * @param minValue the minimum allowed value including the value
     */
    public static ValidationConstraint minInclusiveValid
    (
        String component, String instanceValue, String minValue
    )
    {
        // Pairs with minInclusiveExceeded (code 00044). This code adds the component at {0}.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00016", "cvc-minInclusive-valid"
        );
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(instanceValue);
        arguments.add(minValue);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a pattern not respected for an instance of a simple type.
     * @param instanceValue the instance value
     * @param pattern the pattern that was not respected
     */
    public static ValidationConstraint patternInvalid
    (
        String instanceValue, String pattern
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00017", "cvc-pattern-valid"
        );
        // There is no component argument, so the value is {0} and the pattern {1}. The facet
        // factories above have the component at {0} instead.
        List<Object> arguments = new ArrayList();
        arguments.add(instanceValue);
        arguments.add(pattern);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a simple type validation error for an instance of a simple type.
     * @param component the component to which the reporting applies
     * @param instanceValue the instance value
     * @param baseType the base type of the component
     */
    public static ValidationConstraint simpleTypeValidation
    (
        String component, String instanceValue, String baseType
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00018", "cvc-simple-type"
        );
        // Component {0}, value {1}, base type name {2}. Code 00050 shares the type
        // "cvc-simple-type" but has a different layout.
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        arguments.add(instanceValue);
        arguments.add(baseType);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an attempt to assign an incorrect domain to a schema component.
     * @param component  the component to which the reporting applies.
     */
    public static ValidationConstraint illegalDomain
        (String component, int domain)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00019", null
        );
        List<Object> arguments = new ArrayList();
        arguments.add(component);
        // The domain int is boxed into slot {1}, after the component at {0}.
        arguments.add(new Integer(domain));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a missing attribute error for a schema component.
     * @param attributeName the name of the missing attribute
     * @param component the component that was checked
     */
    public static ValidationConstraint missingAttribute
        (String attributeName, String component)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00020", null
        );
        // Attribute name {0}, then component {1}. prohibitedAttribute and unknownAttribute store
        // their arguments in the same order.
        List<Object> arguments = new ArrayList();
        arguments.add(attributeName);
        arguments.add(component);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a prohibited attribute error for a schema component.
     */
    public static ValidationConstraint prohibitedAttribute
        (String attributeName, String component)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00023", null
        );
        List<Object> arguments = new ArrayList();
        arguments.add(attributeName);
        arguments.add(component);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an illegal namespace URI error for an attribute.
     */
    public static ValidationConstraint illegalNamespaceURI
    (
        String nsUri, String attributeName, String constrainedSetOfUris
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00026", null
        );
        // Namespace URI {0}, attribute {1}, constrained set {2}. The set arrives as one
        // preformatted string and is placed as is.
        List<Object> arguments = new ArrayList<Object>();
        arguments.add(nsUri);
        arguments.add(attributeName);
        arguments.add(constrainedSetOfUris);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an attribute of a schema component that was not found.
     */
    public static ValidationConstraint unknownAttribute
        (String attributeName, String component)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00027", null
        );
        List<Object> arguments = new ArrayList();
        arguments.add(attributeName);
        arguments.add(component);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an illegal content model for a node.
     */
    public static ValidationConstraint illegalContentModel
        (String name, String invalidElement)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00028", null
        );
        // Content-model owner {0}, then the element it rejected {1}.
        List<Object> arguments = new ArrayList();
        arguments.add(name);
        arguments.add(invalidElement);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an incomplete content model for a node.
     */
    public static ValidationConstraint incompleteContentModel(String name)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00029", null
        );
        List<Object> arguments = new ArrayList();
        arguments.add(name);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a repeated element error for a node in an all content model.
     */
    public static ValidationConstraint duplicateInAllModel
        (String parent, String repeated)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00030", null
        );
        // Parent {0}, repeated element {1}. The 00030 text names the repeated element first, from
        // slot {1}.
        List<Object> arguments = new ArrayList();
        arguments.add(parent);
        arguments.add(repeated);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an unknown element error.
     */
    public static ValidationConstraint unknownElement(String name)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00031", null
        );
        List<Object> arguments = new ArrayList();
        arguments.add(name);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * that the instance type is blocked from deriving an element based on
     * its declared type.
     */
    public static ValidationConstraint extensionBlocked
    (
        String instanceTypeName, String instanceComponentName
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00032", null
        );
        // Stored as the type name, then the component name. The 00032 text reads them by index, so
        // swapping these two lines changes which name appears in which place.
        List<Object> arguments = new ArrayList();
        arguments.add(instanceTypeName);
        arguments.add(instanceComponentName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * that the instance component type is not a legal derivative from the
     * declared type of an element in an instance.
     */
    public static ValidationConstraint illegalDerivation
    (
        String instanceComponentType, String instanceElementName
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00033", null
        );
        // Stored as the type, then the element name. The 00033 text reads {1} before {0}.
        List<Object> arguments = new ArrayList();
        arguments.add(instanceComponentType);
        arguments.add(instanceElementName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * that an abstract component was found in an instance.
     */
    public static ValidationConstraint abstractComponent
    (String instanceElementName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00034", null
        );
        List<Object> arguments = new ArrayList();
        arguments.add(instanceElementName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * that an element was not nillable but its xsi:nil attribute was true.
     */
    public static ValidationConstraint notNillable(String isNil, String name)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00035", null
        );
        // isNil is stored as passed and printed inside xsi:nil='{0}' without brackets, so the
        // caller's exact text appears in the message.
        List<Object> arguments = new ArrayList();
        arguments.add(isNil);
        arguments.add(name);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * that an element's text content was invalid.
     */
    public static ValidationConstraint textNotValid(String name, String text)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00036", null
        );
        List<Object> arguments = new ArrayList();
        arguments.add(name);
        arguments.add(text);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * that an element's type as defined in the xsi:type attribute of the
     * instance component could not be resolved.
     */
    public static ValidationConstraint unknownType
        (String typeName, String component)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00037", null
        );
        // Type name {0}, component {1}. The 00037 text prints {1} without brackets.
        List<Object> arguments = new ArrayList();
        arguments.add(typeName);
        arguments.add(component);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Defines a ValidationConstraint object to indicate an xsi:nil attribute
     * had a "true" value but its element was not empty.
     */
    public static ValidationConstraint nonEmptyNilledElement
        (String elementName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00038", null
        );
        List<Object> arguments = new ArrayList();
        arguments.add(elementName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an invalid enumeration error.
     */
    public static ValidationConstraint invalidEnumeration
        (String instanceValue, String simpleType)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00039", "cvc-enumeration-valid"
        );
        List<Object> arguments = new ArrayList();
        arguments.add(instanceValue);
        arguments.add(simpleType);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an maxExclusive exceeded error.
     * @param value the instance value
     * @param facet the maxExclusive limit
     */
    public static ValidationConstraint maxExclusiveExceeded
        (String value, String facet)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00040", "cvc-maxExclusive-valid"
        );
        // Value {0}, limit {1}. There is no component slot, unlike maxExclusiveValid.
        List<Object> arguments = new ArrayList();
        arguments.add(value);
        arguments.add(facet);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an maxInclusive exceeded error.
     * @param value the instance value
     * @param facet the maxInclusive limit
     */
    public static ValidationConstraint maxInclusiveExceeded
        (String value, String facet)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00042", "cvc-maxInclusive-valid"
        );
        // Two-slot layout as in maxExclusiveExceeded, under code 00042.
        List<Object> arguments = new ArrayList();
        arguments.add(value);
        arguments.add(facet);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an minExclusive exceeded error.
     * @param value the instance value
     * @param facet the minExclusive limit
     */
    public static ValidationConstraint minExclusiveExceeded
        (String value, String facet)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00043", "cvc-minExclusive-valid"
        );
        // Two-slot layout under code 00043.
        List<Object> arguments = new ArrayList();
        arguments.add(value);
        arguments.add(facet);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an minInclusive exceeded error.
     * @param value the instance value
     * @param facet the minInclusive limit
     */
    public static ValidationConstraint minInclusiveExceeded
        (String value, String facet)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00044", "cvc-minInclusive-valid"
        );
        // Two-slot layout under code 00044.
        List<Object> arguments = new ArrayList();
        arguments.add(value);
        arguments.add(facet);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an a list length validation error
     * @param component: the Component
     */
    public static ValidationConstraint listLengthInvalid
    (
        String value, String component, int instanceSize, int facet
    )
    {
        // Codes 00045 to 00047 all carry the type "cvc-length-valid", the same as lengthInvalid.
        // Only the code chooses the text.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00045", "cvc-length-valid"
        );
        // Instance text {0}, list type component {1}, token count {2}, facet {3}. For example,
        // listLengthInvalid("a b c", "Codes", 3, 2) gives "Incorrect <length> [3] for list type
        // [Codes]. [a b c] expects a <length> of [2]."
        List<Object> arguments = new ArrayList();
        arguments.add(value);
        arguments.add(component);
        arguments.add(new Integer(instanceSize));
        arguments.add(new Integer(facet));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * an a list maxLength validation error
     * @param value the instance as a string
     * @param component: the Component
     * @param instanceSize: the actual number of tokens in the instance
     * @param facet: the maxLength set by the simple list type
     */
    public static ValidationConstraint listMaxLengthInvalid
    (
        String value, String component, int instanceSize, int facet
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00046", "cvc-length-valid"
        );
        // Same layout as listLengthInvalid. {2} is the token count, and {3} is the maxLength it
        // went over.
        List<Object> arguments = new ArrayList();
        arguments.add(value);
        arguments.add(component);
        arguments.add(new Integer(instanceSize));
        arguments.add(new Integer(facet));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * an a list minLength validation error.
     * @param value the instance as a string
     * @param component: the Component
     * @param instanceSize: the actual number of tokens in the instance
     * @param facet: the minLength set by the simple list type
     */
    public static ValidationConstraint listMinLengthInvalid
    (
        String value, String component, int instanceSize, int facet
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00047", "cvc-length-valid"
        );
        // Same layout as listLengthInvalid. {3} is the minLength that the token count {2} fell
        // short of.
        List<Object> arguments = new ArrayList();
        arguments.add(value);
        arguments.add(component);
        arguments.add(new Integer(instanceSize));
        arguments.add(new Integer(facet));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * that all attributes of a component must be declared
     * @param name the Component
     */
    public static ValidationConstraint allAttributesDeclared
        (String name)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00048", null
        );
        List<String> arguments = new ArrayList();
        arguments.add(name);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an invalid namespace prefix in a QName
     */
    public static ValidationConstraint invalidQnamePrefix
        (String prefix, String qname)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00050", "cvc-simple-type"
        );
        // The unmapped prefix goes to {0} and the whole QName to {1}.
        List<String> arguments = new ArrayList();
        arguments.add(prefix);
        arguments.add(qname);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a minOccurs reference error
     */
    public static ValidationConstraint groupMinimumInvalid
    (
        String groupName, int groupMinOccurs, String particleName, int min
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00051", "cvc-particle.3.1"
        );
        // Group name {0}, its minOccurs {1}, particle {2}, the particle's effective minimum {3}.
        // For example, groupMinimumInvalid("g", 1, "p", 2) gives "<group> reference [g] with
        // minOccurs [1] is less than effective total minimum [2] of referred to particle [p]."
        List<Object> arguments = new ArrayList();
        arguments.add(groupName);
        arguments.add(new Integer(groupMinOccurs));
        arguments.add(particleName);
        arguments.add(new Integer(min));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a maxOccurs reference error
     */
    public static ValidationConstraint groupMaximumInvalid
    (
        String groupName, int groupMaxOccurs, String particleName, int max
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-00052", "cvc-particle.3.2"
        );
        // Same layout as groupMinimumInvalid, with maxOccurs at {1} and the effective maximum at
        // {3}.
        List<Object> arguments = new ArrayList();
        arguments.add(groupName);
        arguments.add(new Integer(groupMaxOccurs));
        arguments.add(particleName);
        arguments.add(new Integer(max));
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an illegal name for a schema identity constraint
     */
    public static ValidationConstraint keyNameInvalid(String keyName)
    {
        // Codes 10000 to 10002 differ only in which identity-constraint element the text names:
        // key, keyref or unique.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-10000", "src-identity-constraint"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an illegal name for a schema identity constraint
     */
    public static ValidationConstraint keyrefNameInvalid(String keyrefName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-10001", "src-identity-constraint"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyrefName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an illegal name for a schema identity constraint
     */
    public static ValidationConstraint uniqueNameInvalid(String uniqueName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-10002", "src-identity-constraint"
        );
        List<String> arguments = new ArrayList();
        arguments.add(uniqueName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an selector xpath attribute that was not correctly formed for
     * a schema identity constraint
     */
    public static ValidationConstraint selectorXpathInvalid(String xpath)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-10003", "c-selector-xpath.2.1"
        );
        List<String> arguments = new ArrayList();
        arguments.add(xpath);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an error for a schema identity constraint that had no field
     */
    public static ValidationConstraint keyFieldListEmpty(String keyName)
    {
        // Codes 10004 to 10006 split the same empty-field-list error by constraint kind: key,
        // keyref, unique.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-10004", "src-identity-constraint"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an error for a schema identity constraint that had no field
     */
    public static ValidationConstraint keyrefFieldListEmpty(String keyrefName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-10005", "src-identity-constraint"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyrefName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an error for a schema identity constraint that had no field
     */
    public static ValidationConstraint uniqueFieldListEmpty(String uniqueName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-10006", "src-identity-constraint"
        );
        List<String> arguments = new ArrayList();
        arguments.add(uniqueName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * an error for a schema identity constraint that had no key
     */
    public static ValidationConstraint keyrefWithoutKey(String keyrefName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-10007", "src-identity-constraint"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyrefName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * an error for a keyref whose number of fields does not match its key
     */
    public static ValidationConstraint keyrefKeyMismatch(String keyrefName)
    {
        // The type here is "c-props-correct.2", not "src-identity-constraint" like the other
        // schema-side identity codes.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-10008", "c-props-correct.2"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyrefName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a field xpath attribute that was not correctly formed for
     * a schema identity constraint
     */
    public static ValidationConstraint fieldXpathInvalid(String xpath)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-10009", "c-fields-xpath.2.1"
        );
        List<String> arguments = new ArrayList();
        arguments.add(xpath);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a unique key constraint that was violated
     */
    public static ValidationConstraint uniqueKeyConstraint
        (String keyName, String keyText)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-11000", "cvc-identity-constraint.4.1"
        );
        // Constraint name {0}, then the key text that repeated {1}.
        List<String> arguments = new ArrayList();
        arguments.add(keyName);
        arguments.add(keyText);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a unique key constraint that was violated due to a missing field
     */
    public static ValidationConstraint missingKeyConstraint
        (String keyName, String element)
    {
        // Codes 11001 and 11005 share the type "cvc-identity-constraint.4.2.1" but have different
        // argument counts.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-11001", "cvc-identity-constraint.4.2.1"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyName);
        arguments.add(element);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a key constraint that was violated
     */
    public static ValidationConstraint keyConstraintViolated
        (String keyName, String keyText)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-11002", "cvc-identity-constraint.4.2.2"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyName);
        arguments.add(keyText);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * key constraint that was violated due to a nillable element
     */
    public static ValidationConstraint keyConstraintNillable
        (String keyName, String element)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-11003", "cvc-identity-constraint.4.2.3"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyName);
        arguments.add(element);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a keyref constraint that was violated
     */
    public static ValidationConstraint keyrefConstraintViolated
        (String keyrefName, String keyrefText)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-11004", "cvc-identity-constraint.4.3"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyrefName);
        arguments.add(keyrefText);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a key field selection error.
     */
    public static ValidationConstraint keyFieldNotSingular
    (
        String keyName, String element, String value1, String value2
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-11005", "cvc-identity-constraint.4.2.1"
        );
        // The two values found for one field go to {2} and {3}, after the constraint {0} and field
        // {1}.
        List<String> arguments = new ArrayList();
        arguments.add(keyName);
        arguments.add(element);
        arguments.add(value1);
        arguments.add(value2);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a key field that has a complex type.
     */
    public static ValidationConstraint keyFieldNotSimple
    (
        String field, String keyName, String type
    )
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-11006", "cvc-identity-constraint.3"
        );
        // Field {0}, constraint {1}, complex type name {2}. Note that the field comes before the
        // key name here.
        List<String> arguments = new ArrayList();
        arguments.add(field);
        arguments.add(keyName);
        arguments.add(type);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * key constraint that was violated due to a nillable element
     */
    public static ValidationConstraint keyElementNillable
        (String keyName, String element)
    {
        // Codes 11007 and 11003 share the type "cvc-identity-constraint.4.2.3" and the (keyName,
        // element) layout, but their texts differ.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-11007", "cvc-identity-constraint.4.2.3"
        );
        List<String> arguments = new ArrayList();
        arguments.add(keyName);
        arguments.add(element);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a complexType that was declared to be abstract
     */
    public static ValidationConstraint complexTypeAbstract(String typeName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-12001", null
        );
        List<String> arguments = new ArrayList();
        arguments.add(typeName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * an <element> that was declared to be abstract
     */
    public static ValidationConstraint elementAbstract(String elementName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-12002", null
        );
        List<String> arguments = new ArrayList();
        arguments.add(elementName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * a type that was declared to be abstract
     */
    public static ValidationConstraint typeAbstract(String typeName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-12003", null
        );
        List<String> arguments = new ArrayList();
        arguments.add(typeName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a missing type for typeName.
     */
    public static ValidationConstraint typeAbsent(String typeName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-12004", null
        );
        List<String> arguments = new ArrayList();
        arguments.add(typeName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a missing Attribute for attributeName.
     */
    public static ValidationConstraint attributeAbsent(String attributeName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-12005", "cvc-attribute.1"
        );
        List<String> arguments = new ArrayList();
        arguments.add(attributeName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * a reserved type for typeName.
     */
    public static ValidationConstraint typeReserved(String typeName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-12006", null
        );
        List<String> arguments = new ArrayList();
        arguments.add(typeName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * the missing of an element.
     */
    public static ValidationConstraint elementAbsent(String elementName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-12007", null
        );
        List<String> arguments = new ArrayList();
        arguments.add(elementName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

     /**
     * Returns a ValidationConstraint object for reporting
     * no corresponding element for IDREF.
     */
    public static ValidationConstraint validationRootValidEmpty(String nodeId)
    {
        // Reports an IDREF value with no matching ID. nodeId fills {0} as that ID.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-12008", "cvc-id.1"
        );
        List<String> arguments = new ArrayList();
        arguments.add(nodeId);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * duplicated Id.
     */
    public static ValidationConstraint validationRootValidDuplicate
        (String nodeId)
    {
        // Reports an ID value seen more than once. nodeId fills {0}.
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-12009", "cvc-id.2"
        );
        List<String> arguments = new ArrayList();
        arguments.add(nodeId);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Returns a ValidationConstraint object for reporting
     * the missing of an attribute Group.
     */
    public static ValidationConstraint attributeGroupAbsent(String elementName)
    {
        ValidationConstraint vc = new ValidationConstraint
        (
            "validation-cvc-12010", "cvc-attributeGroup.1"
        );
        // elementName fills {0}, which the 12010 text shows as the attributeGroup name.
        List<String> arguments = new ArrayList();
        arguments.add(elementName);
        vc.m_arguments = arguments.toArray();
        return vc;
    }

    /**
     * Gets the arguments attribute used in formatting the user-facing message
     * @return Object[]
     */
    public Object[] getArguments()
    {
        // Returns the array this object holds, not a copy, so a caller that writes into it changes
        // this error's arguments. It is null on an object built directly by a constructor and
        // never given arguments.
        return m_arguments;
    }

    /**
     * Returns true if this error is internationalizeable
     */
    public boolean isInternationalizable()
    {
        // A code with no registry entry counts as internationalizable. Every code used by the
        // factories in this class has an entry, so this branch is reached only for a code passed
        // directly to a constructor.
        if (m_codeMap.get(m_errorCode) == null)
        {
            return true;
        }
        return m_codeMap.get(m_errorCode).isInternationalizable();
    }

    /**
    * Returns true if this error is user facing
    */
    public boolean isUserFacing()
    {
        // Check if the flag to disable all user-facing errors has
        // been set. If it has been set, always return false.
        if (userFacingHasBeenDisabled())
        {
            return false;
        }
        // An unregistered code defaults to user facing, matching isInternationalizable. The
        // disable check above overrides both this default and the registered flag.
        if ((m_codeMap.get(m_errorCode)) == null)
        {
            return true;
        }
        return m_codeMap.get(m_errorCode).isUserFacing();
    }

    public String getUnformatedMessage(String localeString)
    {
        // An unknown code yields readable text that names the code, not null or an exception, so
        // callers that format the result always get a string.
        if ((m_codeMap.get(m_errorCode)) == null)
        {
            return "!!! No Message found for error code: " +
                m_errorCode + ". (tlerror.jar may be out of sync)";
        }
        // This is the raw text with its {n} placeholders still in place. Substitution uses the
        // array from getArguments, position n filling {n}.
        return m_codeMap.get(m_errorCode).getMessage(localeString);
    }

    public void setArguments(Object[] arguments)
    {
        // Stores the caller's array as it is and replaces whatever a factory set. Its length and
        // order must fit the placeholders of this object's code, or values land in the wrong
        // slots. Nothing here rejects null.
        m_arguments = arguments;

    }

    /**
     * errorCode is the key into the registry filled in the static block. type is a constraint name
     * such as "cvc-length-valid", or null for codes that have none. Several codes share one type,
     * so only the code identifies the error and its text.
     */
    public ValidationConstraint(String errorCode, String type)
    {
        super(errorCode, type);
    }

    /**
     * Same as the two-argument constructor, but keeps the underlying failure as the cause. The
     * arguments stay null until setArguments is called.
     */
    public ValidationConstraint(String errorCode, String type, Throwable cause)
    {
        super(errorCode, type, cause);
    }

    /**
     * Fills the code registry once, when the class is initialized. The map field is declared above
     * this block, so it already exists when these puts run. All writes to the map in this file
     * happen here. The JVM finishes class initialization before any thread can call a factory or a
     * getter, so later unsynchronized reads of the HashMap see every entry.
     */
    static
    {
        LocaleMessages localeMessage = new LocaleMessages
        (
            "validation-cvc-00001", true, true
        );
        // The entry goes into the map before its text is added. The map holds the same
        // LocaleMessages reference, so the addMessage call that follows still lands in the
        // registered entry. Every entry below is built the same way: the same code as key and as
        // constructor argument, the same two true flags, and one "en_us" text.
        m_codeMap.put("validation-cvc-00001", localeMessage);
        // Placeholders {0}, {1}, ... name positions in the argument array that the matching
        // factory builds, so a text and its factory must change together. Here {0} is the string
        // passed to illegalNumberChar.
        localeMessage.addMessage("en_us",
            "The string [{0}] contains non-numeric characters.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00002", true, true
        );
        m_codeMap.put("validation-cvc-00002", localeMessage);
        localeMessage.addMessage("en_us",
            "Element [{0}] did not match one of the facets in the group facet.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00003", true, true
        );
        m_codeMap.put("validation-cvc-00003", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-fixed-value:[{1}] does not match the fixed value [{2}] in the [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00004", true, true
        );
        m_codeMap.put("validation-cvc-00004", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-length-valid:Length of [{1}], [{2}], does not match <length> facet of [{3}] in [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00005", true, true
        );
        m_codeMap.put("validation-cvc-00005", localeMessage);
        localeMessage.addMessage("en_us",
            "Element [{0}], does not match the format of a list facet.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00006", true, true
        );
        m_codeMap.put("validation-cvc-00006", localeMessage);
        localeMessage.addMessage("en_us",
            "The simple type with code [{0}] does not exist.");
        // There is no entry for 00007. Code numbers are not contiguous, and no factory uses a
        // number that lacks an entry.
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00008", true, true
        );
        m_codeMap.put("validation-cvc-00008", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-resolve-instance:Unresolved component [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00009", true, true
        );
        m_codeMap.put("validation-cvc-00009", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-fractionDigits-valid:[{1}] exceeds the fractionDigits value of [{2}] in [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00010", true, true
        );
        m_codeMap.put("validation-cvc-00010", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-totalDigits-valid:[{1}[ exceeds the <totalDigits> value of [{2}] in [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00011", true, true
        );
        m_codeMap.put("validation-cvc-00011", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-maxLength-valid:Length of [{1}], [{2}], exceeds <maxLength> facet of [{3}] in [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00012", true, true
        );
        m_codeMap.put("validation-cvc-00012", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-minLength-valid:Length of [{1}], [{2}], exceeds <minLength> facet of [{3}] in [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00013", true, true
        );
        m_codeMap.put("validation-cvc-00013", localeMessage);
        // The exclusive texts say "greater than or equal" and the inclusive ones say "greater
        // than". Keep that split if a text is edited.
        localeMessage.addMessage("en_us",
            "cvc-maxExclusive-valid:[{1}] is greater than or equal to the <maxExclusive> value of [{2}] in [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00014", true, true
        );
        m_codeMap.put("validation-cvc-00014", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-maxInclusive-valid:[{1}] is greater than the <maxInclusive> value of [{2}] in [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00015", true, true
        );
        m_codeMap.put("validation-cvc-00015", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-minExclusive-valid:[{1}] is less than or equal to the <minExclusive> value of [{2}] in [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00016", true, true
        );
        m_codeMap.put("validation-cvc-00016", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-minInclusive-valid:[{1}] is less than the <minInclusive> value of [{2}] in [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00017", true, true
        );
        m_codeMap.put("validation-cvc-00017", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-pattern-valid:Value [{0}] does not validate against the pattern [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00018", true, true
        );
        m_codeMap.put("validation-cvc-00018", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-simple-type:Simple type validation failed for [{1}] in [{0}]. Base type is [{2}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00019", true, true
        );
        m_codeMap.put("validation-cvc-00019", localeMessage);
        localeMessage.addMessage("en_us",
            "The value [{0}] is not a valid instance of [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00020", true, true
        );
        m_codeMap.put("validation-cvc-00020", localeMessage);
        localeMessage.addMessage("en_us",
            "The required attribute [{0}] is missing from [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00023", true, true
        );
        m_codeMap.put("validation-cvc-00023", localeMessage);
        localeMessage.addMessage("en_us",
            "The attribute [{0}] is prohibited from appearing in [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00026", true, true
        );
        m_codeMap.put("validation-cvc-00026", localeMessage);
        localeMessage.addMessage("en_us",
            "The namespace URI [{0}] of attribute [{1}] was not in the constrained set of namespace URIs for [{2}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00027", true, true
        );
        m_codeMap.put("validation-cvc-00027", localeMessage);
        localeMessage.addMessage("en_us",
            "Attribute [{0}] in [{1}] was not found.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00028", true, true
        );
        m_codeMap.put("validation-cvc-00028", localeMessage);
        localeMessage.addMessage("en_us",
            "The content model for [{0}] does not accept [{1}] in this context.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00029", true, true
        );
        m_codeMap.put("validation-cvc-00029", localeMessage);
        localeMessage.addMessage("en_us",
            "The content model for [{0}] was not complete.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00030", true, true
        );
        m_codeMap.put("validation-cvc-00030", localeMessage);
        localeMessage.addMessage("en_us",
            "The element [{1}] cannot be repeated in the content model for [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00031", true, true
        );
        m_codeMap.put("validation-cvc-00031", localeMessage);
        localeMessage.addMessage("en_us",
            "The element [{0}] could not be found.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00032", true, true
        );
        m_codeMap.put("validation-cvc-00032", localeMessage);
        localeMessage.addMessage("en_us",
            "Instance type [{1}] is blocked from deriving element [{0}] using xsi:type substitution.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00033", true, true
        );
        m_codeMap.put("validation-cvc-00033", localeMessage);
        localeMessage.addMessage("en_us",
            "xsi:type [{1}] is not a legal derivation of the type of element [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00034", true, true
        );
        m_codeMap.put("validation-cvc-00034", localeMessage);
        localeMessage.addMessage("en_us",
            "Component [{0}] is abstract and cannot be instantiated in a documents.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00035", true, true
        );
        m_codeMap.put("validation-cvc-00035", localeMessage);
        // {0} is printed inside the quotes of xsi:nil, unbracketed, so it should be the
        // attribute's literal value.
        localeMessage.addMessage("en_us",
            "Element [{1}] has xsi:nil='{0}' but is not nillable.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00036", true, true
        );
        m_codeMap.put("validation-cvc-00036", localeMessage);
        localeMessage.addMessage("en_us",
            "Schema component [{0}] cannot have text content [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00037", true, true
        );
        m_codeMap.put("validation-cvc-00037", localeMessage);
        localeMessage.addMessage("en_us",
            "The xsi:type attribute {1} of element [{0}] does not resolve to any schema component.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00038", true, true
        );
        m_codeMap.put("validation-cvc-00038", localeMessage);
        localeMessage.addMessage("en_us",
            "The element [{0}] has xsi:nil='true' but is not an empty element.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00039", true, true
        );
        m_codeMap.put("validation-cvc-00039", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-enumeration-valid:[{0}] was not found among the enumerated values [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00040", true, true
        );
        m_codeMap.put("validation-cvc-00040", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-maxExclusive-valid:Value [{0}] exceeds <maxExclusive> limit of [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00042", true, true
        );
        m_codeMap.put("validation-cvc-00042", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-maxInclusive-valid:Value [{0}] exceeds <maxInclusive> limit of [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00043", true, true
        );
        m_codeMap.put("validation-cvc-00043", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-minExclusive-valid:Value [{0}] exceeds <minExclusive> limit of [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00044", true, true
        );
        m_codeMap.put("validation-cvc-00044", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-minInclusive-valid:Value [{0}] exceeds <minInclusive> limit of [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00045", true, true
        );
        m_codeMap.put("validation-cvc-00045", localeMessage);
        // For list codes, {2} and {3} are token counts, not character lengths.
        localeMessage.addMessage("en_us",
            "cvc-length-valid:Incorrect <length> [{2}] for list type [{1}]. [{0}] expects a <length> of [{3}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00046", true, true
        );
        m_codeMap.put("validation-cvc-00046", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-length-valid:Length [{2}] for list type [{1}] exceeds <maxLength>. [{0}] expects a <maxLength> of [{3}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00047", true, true
        );
        m_codeMap.put("validation-cvc-00047", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-length-valid:Length [{2}] for list type [{1}] is smaller than <minLength>. [{0}] expects a <minLength> of [{3}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00048", true, true
        );
        m_codeMap.put("validation-cvc-00048", localeMessage);
        localeMessage.addMessage("en_us",
            "All attributes for [{0}] must be declared.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00050", true, true
        );
        m_codeMap.put("validation-cvc-00050", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-simple-type:Prefix [{0}] in QName [{1}] is not mapped.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00051", true, true
        );
        m_codeMap.put("validation-cvc-00051", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-particle.3.1:<group> reference [{0}] with minOccurs [{1}] is less than effective total minimum [{3}] of referred to particle [{2}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-00052", true, true
        );
        m_codeMap.put("validation-cvc-00052", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-particle.3.2:<group> reference [{0}] with maxOccurs [{1}] is greater than effective total maximum [{3}] of referred to particle [{2}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-10000", true, true
        );
        m_codeMap.put("validation-cvc-10000", localeMessage);
        localeMessage.addMessage("en_us",
            "src-identity-constraint:The name [{0}] of <key> is not a valid name.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-10001", true, true
        );
        m_codeMap.put("validation-cvc-10001", localeMessage);
        localeMessage.addMessage("en_us",
            "src-identity-constraint:The name [{0}] of <keyref> is not a valid NCName.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-10002", true, true
        );
        m_codeMap.put("validation-cvc-10002", localeMessage);
        localeMessage.addMessage("en_us",
            "src-identity-constraint:The name [{0}] of <unique> is not a valid NCName.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-10003", true, true
        );
        m_codeMap.put("validation-cvc-10003", localeMessage);
        localeMessage.addMessage("en_us",
            "c-selector-xpath.2.1:The XPath attribute [{0}] of <selector> is not a valid form of restricted XPath.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-10004", true, true
        );
        m_codeMap.put("validation-cvc-10004", localeMessage);
        localeMessage.addMessage("en_us",
            "src-identity-constraint:No fields were defined for key constraint [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-10005", true, true
        );
        m_codeMap.put("validation-cvc-10005", localeMessage);
        localeMessage.addMessage("en_us",
            "src-identity-constraint:No fields were defined for keyref constraint [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-10006", true, true
        );
        m_codeMap.put("validation-cvc-10006", localeMessage);
        localeMessage.addMessage("en_us",
            "src-identity-constraint:No fields were defined for unique constraint [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-10007", true, true
        );
        m_codeMap.put("validation-cvc-10007", localeMessage);
        localeMessage.addMessage("en_us",
            "src-identity-constraint:No key was referenced for keyref [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-10008", true, true
        );
        m_codeMap.put("validation-cvc-10008", localeMessage);
        localeMessage.addMessage("en_us",
            "c-props-correct.2:Keyref [{0}] does not match the number of fields in its referenced key.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-10009", true, true
        );
        m_codeMap.put("validation-cvc-10009", localeMessage);
        localeMessage.addMessage("en_us",
            "c-fields-xpath.2.1:The XPath attribute [{0}] of <field> is not a valid form of restricted XPath.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-11000", true, true
        );
        m_codeMap.put("validation-cvc-11000", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-identity-constraint.4.1:Unique key constraint [{0}] was violated by [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-11001", true, true
        );
        m_codeMap.put("validation-cvc-11001", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-identity-constraint.4.2.1:Key constraint [{0}] is missing values for [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-11002", true, true
        );
        m_codeMap.put("validation-cvc-11002", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-identity-constraint.4.2.2:Key constraint [{0}] was violated by [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-11003", true, true
        );
        m_codeMap.put("validation-cvc-11003", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-identity-constraint.4.2.3:Key constraint [{0}] contained nil element [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-11004", true, true
        );
        m_codeMap.put("validation-cvc-11004", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-identity-constraint.4.3:Keyref constraint [{0}] did not reference a corresponding key with value [{1}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-11005", true, true
        );
        m_codeMap.put("validation-cvc-11005", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-identity-constraint.4.2.1:Key constraint [{0}] field [{1}] contained more than one value. [{2}] , [{3}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-11006", true, true
        );
        m_codeMap.put("validation-cvc-11006", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-identity-constraint.3:Key field [{0}] in constraint [{1}] has complex type [{2}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-11007", true, true
        );
        m_codeMap.put("validation-cvc-11007", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-identity-constraint.4.2.3:Key selector or field [{1}] in constraint [{0}] cannot be nillable.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-12001", true, true
        );
        m_codeMap.put("validation-cvc-12001", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-complex-type.1: <complexType> [{0}] is abstract.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-12002", true, true
        );
        m_codeMap.put("validation-cvc-12002", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-elt.1: <element> [{0}] is abstract.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-12003", true, true
        );
        m_codeMap.put("validation-cvc-12003", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-type.2: Type [{0}] is abstract.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-12004", true, true
        );
        m_codeMap.put("validation-cvc-12004", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-type.1: No type named [{0}] was found.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-12005", true, true
        );
        m_codeMap.put("validation-cvc-12005", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-attribute.1:No attribute named [{0}] was found.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-12006", true, true
        );
        m_codeMap.put("validation-cvc-12006", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-type: Type [{0}] is reserved.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-12007", true, true
        );
        m_codeMap.put("validation-cvc-12007", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-elt.1: Element [{0}] cannot be resolved.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-12008", true, true
        );
        m_codeMap.put("validation-cvc-12008", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-id.1:No corresponding element with ID [{0}] for IDREF.");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-12009", true, true
        );
        m_codeMap.put("validation-cvc-12009", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-id.2:Duplicate ID: [{0}].");
        localeMessage = new LocaleMessages
        (
            "validation-cvc-12010", true, true
        );
        m_codeMap.put("validation-cvc-12010", localeMessage);
        localeMessage.addMessage("en_us",
            "cvc-attributeGroup.1:No attributeGroup named [{0}] was found.");
    }
}
