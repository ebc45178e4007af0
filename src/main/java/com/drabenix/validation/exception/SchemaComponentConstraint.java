package com.drabenix.validation.exception;

import com.drabenix.error.LocaleMessages;
import com.drabenix.error.ValidationException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Schema component constraint exceptions.
 */
public class SchemaComponentConstraint extends ValidationException
{
   /**
    * Message catalogue for every code this class raises, keyed by the same string each factory
    * passes to the constructor. Only the static block below writes to it; everything else only
    * reads. A code with no entry still produces an exception, but isInternationalizable and
    * isUserFacing then answer true, and getUnformatedMessage returns a fallback text that names
    * the code.
    */
   private static final Map<String, LocaleMessages> m_codeMap = new HashMap<>();

   /**
    * This value is fixed so that serialized instances stay readable. The serialized form includes
    * m_arguments, which the factories fill only with String and Integer values.
    */
   private static final long serialVersionUID = -1074155497L;

   static {
      // One variable is reused for every entry. Each entry is put into the map before its text is
      // added. This works because the map holds the same object reference, so the later addMessage
      // call is seen through the map.
      LocaleMessages msg;

      // Every entry takes the same three steps: build it with the code, register it under that
      // identical code, then add the en_us text. The code given to LocaleMessages and the map key
      // must be the same string. Each code should be put only once, because a second put for the
      // same key replaces the earlier entry in the HashMap.
      msg = new LocaleMessages("validation-cos-00001", true, true);
      m_codeMap.put("validation-cos-00001", msg);
      // Placeholder {n} takes index n of the arguments array, so the order of the args.add calls
      // in the matching factory decides which value lands where. For example,
      // attributeGroupProperties("g", "a") reads: Attribute [a] is duplicated in attribute group
      // [g]. For this entry, the text before the first colon repeats the rule reference passed to
      // the constructor.
      msg.addMessage("en_us","ag-props-correct.2:Attribute [{1}] is duplicated in attribute group [{0}]. .");

      msg = new LocaleMessages("validation-cos-00002", true, true);
      m_codeMap.put("validation-cos-00002", msg);
      // This text has no placeholders; attributeGroupName supplies an empty arguments array for
      // it.
      msg.addMessage("en_us","ag-props-correct.1:<attributeGroup> has no name.");

      msg = new LocaleMessages("validation-cos-00003", true, true);
      m_codeMap.put("validation-cos-00003", msg);
      msg.addMessage("en_us","ag-props-correct.1:Global attribute group cannot have ref [{0}]. .");

      msg = new LocaleMessages("validation-cos-00004", true, true);
      m_codeMap.put("validation-cos-00004", msg);
      msg.addMessage("en_us","ag-props-correct.1:Local attributeGroup [{0}] cannot have name attribute.");

      msg = new LocaleMessages("validation-cos-00005", true, true);
      m_codeMap.put("validation-cos-00005", msg);
      msg.addMessage("en_us","a-props-correct.2:The default or fixed value [{0}] of attribute [{1}] must be valid with respect to its type definition.");

      msg = new LocaleMessages("validation-cos-00006", true, true);
      m_codeMap.put("validation-cos-00006", msg);
      // This entry, like the others without a rule prefix in the text, is raised by its factory
      // with a null rule reference.
      msg.addMessage("en_us","The value [{0}] is not a legal value for form in attribute.");

      msg = new LocaleMessages("validation-cos-00007", true, true);
      m_codeMap.put("validation-cos-00007", msg);
      msg.addMessage("en_us", "a-props-correct.1:The value [{0}] is not a legal value for use in attribute.");

      msg = new LocaleMessages("validation-cos-00008", true, true);
      m_codeMap.put("validation-cos-00008", msg);
      msg.addMessage("en_us", "a-props-correct.1:A global attribute [{0}] may not have a form attribute.");

      msg = new LocaleMessages("validation-cos-00009", true, true);
      m_codeMap.put("validation-cos-00009", msg);
      msg.addMessage("en_us","cos-all-limited.1.1:All particle [{0}] must appear as the top-level particle in a group or complex type.");

      msg = new LocaleMessages("validation-cos-00010", true, true);
      m_codeMap.put("validation-cos-00010", msg);
      msg.addMessage("en_us","cos-all-limited.2:All particle [{0}] in all group [{1}] must have minOccurs and maxOccurs limited to 0 or 1.");

      msg = new LocaleMessages("validation-cos-00011", true, true);
      m_codeMap.put("validation-cos-00011", msg);
      msg.addMessage("en_us", "cos-all-limited.1.2:All particle [{0}] must have minOccurs = maxOccurs = 1.");

      msg = new LocaleMessages("validation-cos-00012", true, true);
      m_codeMap.put("validation-cos-00012", msg);
      msg.addMessage("en_us","cos-all-limited:All group [{0}] may not contain [{1}]. Only element particles may exist in this group.");
        
      msg = new LocaleMessages("validation-cos-00013", true, true);
      m_codeMap.put("validation-cos-00013", msg);
      msg.addMessage("en_us", "cos-applicable-facets:The facets [{0}] and [{1}] cannot be combined.");
        
      msg = new LocaleMessages("validation-cos-00014", true, true);
      m_codeMap.put("validation-cos-00014", msg);
      msg.addMessage("en_us","cos-aw-intersect.4:any or anyAttribute groups [{0}] and [{1}] may not both contain a pair of NOT and a namespace.");

      msg = new LocaleMessages("validation-cos-00015", true, true);
      m_codeMap.put("validation-cos-00015", msg);
      msg.addMessage("en_us", "cos-aw-union.4:Joined any or anyAttribute groups [{0}] and [{1}] may not both contain a pair of NOT and a namespace.");

      msg = new LocaleMessages("validation-cos-00016", true, true);
      m_codeMap.put("validation-cos-00016", msg);
      msg.addMessage("en_us", "cos-ct-extends.1:[{0}] is prohibited from extending [{1}].");
        
      msg = new LocaleMessages("validation-cos-00017", true, true);
      m_codeMap.put("validation-cos-00017", msg);
      msg.addMessage("en_us",
                     "cos-equiv-derived-ok-rec.1:[{0}] cannot be substituted for [{1}]. Substitution is cyclic.");

      msg = new LocaleMessages("validation-cos-00018", true, true);
      m_codeMap.put("validation-cos-00018", msg);
      msg.addMessage("en_us",
                     "cos-list-of-atomic:Facet [{1}] is not atomic and thus, may not be a member of list type in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00019", true, true);
      m_codeMap.put("validation-cos-00019", msg);
      msg.addMessage("en_us", "cos-no-circular-unions:The name of union [{0}] may not match the name of any of its member types [{1}].");

      msg = new LocaleMessages("validation-cos-00020", true, true);
      m_codeMap.put("validation-cos-00020", msg);
      msg.addMessage("en_us",
                     "cos-nonambig:The particles defined are ambiguous. There is more than one transition to [{0}].");

      msg = new LocaleMessages("validation-cos-00021", true, true);
      m_codeMap.put("validation-cos-00021", msg);
      msg.addMessage("en_us", "cos-st-derived-ok.2.1:[{0}] cannot derive [{1}].");
        
      msg = new LocaleMessages("validation-cos-00022", true, true);
      m_codeMap.put("validation-cos-00022", msg);
      msg.addMessage("en_us",
                     "enumeration-valid-restriction:Enumerated value [{0}] is not legal in the context of [{1}].");

      msg = new LocaleMessages("validation-cos-00023", true, true);
      m_codeMap.put("validation-cos-00023", msg);
      msg.addMessage("en_us",
                     "fractionDigits-totalDigits:fractionDigits [{0}] must be less than totalDigits [{1}] in [{2}].");
        
      msg = new LocaleMessages("validation-cos-00024", true, true);
      m_codeMap.put("validation-cos-00024", msg);
      msg.addMessage("en_us",
                     "length-minLength-maxLength:Type [{0}] may not contain length and minLength or maxLength facets.");

      msg = new LocaleMessages("validation-cos-00025", true, true);
      m_codeMap.put("validation-cos-00025", msg);
      msg.addMessage("en_us",
                     "length-minLength-maxLength:Length facet [{0}] of type [{1}] must be equal to length facet [{2}] in base type [{3}].");

      msg = new LocaleMessages("validation-cos-00026", true, true);
      m_codeMap.put("validation-cos-00026", msg);
      msg.addMessage("en_us",
                     "maxExclusive-valid-restriction.1:maxExclusive [{2}] is greater than maxExclusive [{1}] in [{0}].");

      msg = new LocaleMessages("validation-cos-00027", true, true);
      m_codeMap.put("validation-cos-00027", msg);
      msg.addMessage("en_us",
                     "maxExclusive-valid-restriction.2:maxExclusive [{2}] is greater than maxInclusive [{1}] in [{0}].");

      msg = new LocaleMessages("validation-cos-00028", true, true);
      m_codeMap.put("validation-cos-00028", msg);
      msg.addMessage("en_us",
                     "maxExclusive-valid-restriction.3:maxExclusive [{2}] is less than or equal to <minInclusive> [{1}] in [{0}].");

      msg = new LocaleMessages("validation-cos-00029", true, true);
      m_codeMap.put("validation-cos-00029", msg);
      msg.addMessage("en_us",
                     "maxExclusive-valid-restriction.4:maxExclusive [{2}] is less than or equal to <minExclusive> [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00030", true, true);
      m_codeMap.put("validation-cos-00030", msg);
      // Fixed text with no placeholders; xmlnsNotAllowed pairs it with an empty arguments array.
      msg.addMessage("en_us", "Name of attribute must not match 'xmlns'.");
        
      msg = new LocaleMessages("validation-cos-00031", true, true);
      m_codeMap.put("validation-cos-00031", msg);
      // Only {0} is a placeholder, filled by the single argument of xsiNotAllowed. The namespace
      // in the text is literal.
      msg.addMessage("en_us",
                     "The namespace of attribute [{0}] must not match http://www.w3.org/2001/XMLSchema-instance.");
        
      msg = new LocaleMessages("validation-cos-00032", true, true);
      m_codeMap.put("validation-cos-00032", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.4:[{0}] contains two attributes with the same name [{1}].");
        
      msg = new LocaleMessages("validation-cos-00033", true, true);
      m_codeMap.put("validation-cos-00033", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.5:[{0}] contains two attributes of type ID, [{1}] and [{2}].");
        
      msg = new LocaleMessages("validation-cos-00034", true, true);
      m_codeMap.put("validation-cos-00034", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.1:complexType [{0}] cannot have a final value of [{1}]. Valid values are '##all', 'extension' and 'restriction'.");
        
      msg = new LocaleMessages("validation-cos-00035", true, true);
      m_codeMap.put("validation-cos-00035", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.1:complexType [{0}] cannot have a block value of [{1}]. Valid values are '##all', 'extension' and 'restriction'.");
        
      msg = new LocaleMessages("validation-cos-00036", true, true);
      m_codeMap.put("validation-cos-00036", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.3:[{0}] is derived from itself.");
        
      msg = new LocaleMessages("validation-cos-00037", true, true);
      m_codeMap.put("validation-cos-00037", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.1:Global complexType must have a name.");
        
      msg = new LocaleMessages("validation-cos-00038", true, true);
      m_codeMap.put("validation-cos-00038", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.1:Restriction must have a base.");
        
      msg = new LocaleMessages("validation-cos-00039", true, true);
      m_codeMap.put("validation-cos-00039", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.1:extension must have a base.");
        
      msg = new LocaleMessages("validation-cos-00040", true, true);
      m_codeMap.put("validation-cos-00040", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.1:An anonymous complexType may not have an abstract, block, final, or name attribute.");
        
      msg = new LocaleMessages("validation-cos-00041", true, true);
      m_codeMap.put("validation-cos-00041", msg);
      msg.addMessage("en_us",
                     "au-props-correct.2:[{0}] fixed value [{1}] must match the fixed value [{2}] of its top-level reference.");
        
      msg = new LocaleMessages("validation-cos-00042", true, true);
      m_codeMap.put("validation-cos-00042", msg);
      msg.addMessage("en_us",
                     "p-props-correct.2.1:Particle [{0}] must have minOccurs [{1}] less than or equal to maxOccurs [{2}].");
        
      msg = new LocaleMessages("validation-cos-00043", true, true);
      m_codeMap.put("validation-cos-00043", msg);
      msg.addMessage("en_us",
                     "p-props-correct.2.2:Particle [{0}] must have maxOccurs [{1}] greater than or equal to 1.");
        
      msg = new LocaleMessages("validation-cos-00044", true, true);
      m_codeMap.put("validation-cos-00044", msg);
      msg.addMessage("en_us",
                     "cos-particle-restrict.2:Particle [{0}] may not be derived from [{1}].");
        
      msg = new LocaleMessages("validation-cos-00045", true, true);
      m_codeMap.put("validation-cos-00045", msg);
      msg.addMessage("en_us",
                     "rcase-NSCompat.1:For an element declaration particle to be a valid restriction of a wildcard particle, the element declaration's target namespace must be valid with respect to the wildcard's namespace constraint.");
        
      msg = new LocaleMessages("validation-cos-00046", true, true);
      m_codeMap.put("validation-cos-00046", msg);
      // Six placeholders: a name and a range for each of the two particles.
      // namespaceOccurrenceRange("e", 0, 1, "w", 1, 1) prints ([0] - [1]) for e and ([1] - [1])
      // for w.
      msg.addMessage("en_us",
                     "rcase-NSCompat.2:The effective occurrence range of element particle [{0}], ([{1}] - [{2}]), is not a valid restriction of the occurrence range of wildcard particle [{3}], ([{4}] - [{5}]).");
        
      msg = new LocaleMessages("validation-cos-00047", true, true);
      m_codeMap.put("validation-cos-00047", msg);
      // {0} and {1} share one bracket pair, while {2} and {3} each get their own. So (0, 2, 1, 1)
      // prints [0, 2] against [1], [1].
      msg.addMessage("en_us",
                     "rcase-NSSubset.1:For a wildcard particle to be a valid restriction of another wildcard particle, the wildcard particle's occurrence range [{0}, {1}] must be a valid restriction of the parent's occurrence range [{2}], [{3}].");
        
      msg = new LocaleMessages("validation-cos-00048", true, true);
      m_codeMap.put("validation-cos-00048", msg);
      msg.addMessage("en_us",
                     "rcase-NSSubset.2:Derived wildcard particle [{0}] is not an intentional subset of base wildcard particle [{1}] in [{2}].");
        
      msg = new LocaleMessages("validation-cos-00049", true, true);
      m_codeMap.put("validation-cos-00049", msg);
      msg.addMessage("en_us",
                     "rcase-NSRecurseCheckCardinality.1:For a group particle to be a valid restriction of a wildcard particle, every member of the group must be a valid restriction of the wildcard particle.");
        
      msg = new LocaleMessages("validation-cos-00050", true, true);
      m_codeMap.put("validation-cos-00050", msg);
      msg.addMessage("en_us",
                     "rcase-NSRecurseCheckCardinality.2:For a group particle to be a valid restriction of a wildcard particle, the effective total range of the group, [{0}, {1}], must be a valid restriction of the wildcard's occurrence range, [{2}], [{3}].");
        
      msg = new LocaleMessages("validation-cos-00051", true, true);
      m_codeMap.put("validation-cos-00051", msg);
      msg.addMessage("en_us",
                     "rcase-NameAndTypeOK.1:[{0}] and [{1}] have different names.");
        
      msg = new LocaleMessages("validation-cos-00052", true, true);
      m_codeMap.put("validation-cos-00052", msg);
      msg.addMessage("en_us",
                     "rcase-NameAndTypeOK.2:nillable of [{0}] must be 'true' or nillable of [{1}] must be false.");
        
      msg = new LocaleMessages("validation-cos-00053", true, true);
      m_codeMap.put("validation-cos-00053", msg);
      msg.addMessage("en_us",
                     "rcase-NameAndTypeOK.3:The occurrence range [{2}], [{3}] of [{0}] is not a super-set of the occurrence range [{4}], [{5}] of [{1}].");
        
      msg = new LocaleMessages("validation-cos-00054", true, true);
      m_codeMap.put("validation-cos-00054", msg);
      msg.addMessage("en_us",
                     "rcase-NameAndTypeOK.4:Fixed value of [{0}] must be absent or equal to fixed value of [{1}].");
        
      msg = new LocaleMessages("validation-cos-00055", true, true);
      m_codeMap.put("validation-cos-00055", msg);
      msg.addMessage("en_us",
                     "rcase-NameAndTypeOK.7:Type [{0}] of particle [{1}] must be the same or derived from type [{2}] of [{3}].");
        
      msg = new LocaleMessages("validation-cos-00056", true, true);
      m_codeMap.put("validation-cos-00056", msg);
      msg.addMessage("en_us",
                     "rcase-NameAndTypeOK.6:The disallowed substitutions of [{1}] must be a subset of the disallowed substitutions of [{0}].");
        
      msg = new LocaleMessages("validation-cos-00057", true, true);
      m_codeMap.put("validation-cos-00057", msg);
      // {0} has no brackets here, so the derived particle is printed bare.
      msg.addMessage("en_us",
                     "rcase-RecurseAsIfGroup:For an element declaration particle {0} to be a valid restriction of a group particle, a group of the same form as the base, having maxOccurs=1 and minOccurs=1, and containing only that single element, must be a valid derivation of the original group.");
        
      msg = new LocaleMessages("validation-cos-00058", true, true);
      m_codeMap.put("validation-cos-00058", msg);
      msg.addMessage("en_us",
                     "rcase-Recurse.1:The effective occurrence range of [{0}], ([{1}] - [{2}]), is not a valid restriction of the occurrence range of [{3}], ([{4}] - [{5}]).");
        
      msg = new LocaleMessages("validation-cos-00059", true, true);
      m_codeMap.put("validation-cos-00059", msg);
      msg.addMessage("en_us",
                     "rcase-Recurse.2:All or sequence particle [{0}] not validly derived from [{1}]. [{2}] is not emptyable.");
        
      msg = new LocaleMessages("validation-cos-00060", true, true);
      m_codeMap.put("validation-cos-00060", msg);
      msg.addMessage("en_us",
                     "rcase-RecurseUnordered.1:For a sequence group particle to be a valid restriction of an all group, the sequence particle's occurrence range [{0}], [{1}] must be a valid restriction of the all particle's occurrence range, [{2}], [{3}].");
        
      msg = new LocaleMessages("validation-cos-00061", true, true);
      m_codeMap.put("validation-cos-00061", msg);
      msg.addMessage("en_us",
                     "rcase-RecurseUnordered.2.1:Sequence [{0}] is not legally derived from all group [{1}]. [{2}] maps to more than one particle in the derived group.");
        
      msg = new LocaleMessages("validation-cos-00062", true, true);
      m_codeMap.put("validation-cos-00062", msg);
      msg.addMessage("en_us",
                     "rcase-RecurseUnordered.2.2:Group particle [{0}] is not validly derived from all group [{1}]. Particle [{2}] not found in base group.");
        
      msg = new LocaleMessages("validation-cos-00063", true, true);
      m_codeMap.put("validation-cos-00063", msg);
      msg.addMessage("en_us",
                     "rcase-RecurseUnordered.2.3:All or sequence particle [{0}] not validly derived from [{1}]. [{2}] is not emptiable.");
        
      msg = new LocaleMessages("validation-cos-00064", true, true);
      m_codeMap.put("validation-cos-00064", msg);
      msg.addMessage("en_us",
                     "rcase-RecurseLax.1:For a choice group particle to be a valid restriction of a choice group, the derived particle's occurrence range [{0}], [{1}] must be a valid restriction of the base particle's occurrence range, [{2}], [{3}].");
        
      msg = new LocaleMessages("validation-cos-00065", true, true);
      m_codeMap.put("validation-cos-00065", msg);
      msg.addMessage("en_us",
                     "rcase-RecurseLax.2:Particle [{0}] in choice group [{1}] does not match any particle in base group [{2}].");
        
      msg = new LocaleMessages("validation-cos-00066", true, true);
      m_codeMap.put("validation-cos-00066", msg);
      msg.addMessage("en_us",
                     "rcase-MapAndSum.2:[{2}], [{3}] is not a valid subset of occurrence range [{0}], [{1}].");
        
      msg = new LocaleMessages("validation-cos-00067", true, true);
      m_codeMap.put("validation-cos-00067", msg);
      msg.addMessage("en_us",
                     "rcase-MapAndSum.1:Particle [{0}] has no corresponding particle between the sequence [{1}] defined in [{2}] and the choice [{3}] defined in its parent.");
        
      msg = new LocaleMessages("validation-cos-00068", true, true);
      m_codeMap.put("validation-cos-00068", msg);
      msg.addMessage("en_us",
                     "rcase-Recurse.2:Particle [{0}] has no corresponding particle in the <sequence> <sequence> mapping.");
        
      msg = new LocaleMessages("validation-cos-00069", true, true);
      m_codeMap.put("validation-cos-00069", msg);
      msg.addMessage("en_us",
                     "w-props-correct:Illegal value specified for processContents [{0}]. Legal values are 'lax', 'skip' and 'strict'.");
        
      msg = new LocaleMessages("validation-cos-00070", true, true);
      m_codeMap.put("validation-cos-00070", msg);
      msg.addMessage("en_us",
                     "a-props-correct.1:[{1}] of [{0}] is not a simple type.");
        
      msg = new LocaleMessages("validation-cos-00071", true, true);
      m_codeMap.put("validation-cos-00071", msg);
      msg.addMessage("en_us",
                     "a-props-correct.3:[{0}] cannot have a fixed value if its type is ID.");
        
      msg = new LocaleMessages("validation-cos-00072", true, true);
      m_codeMap.put("validation-cos-00072", msg);
      msg.addMessage("en_us",
                     "e-props-correct.1:Element [{0}] cannot have a block value of [{1}]. Valid values are '##all', 'extension' and 'restriction'.");
        
      msg = new LocaleMessages("validation-cos-00073", true, true);
      m_codeMap.put("validation-cos-00073", msg);
      msg.addMessage("en_us",
                     "e-props-correct.1:Element [{0}] cannot have a final value of [{1}]. Valid values are '##all', 'extension', 'restriction', and 'substitution'.");
        
      msg = new LocaleMessages("validation-cos-00074", true, true);
      m_codeMap.put("validation-cos-00074", msg);
      msg.addMessage("en_us",
                     "e-props-correct.4:[{0}] cannot have a fixed value if its type is ID.");
        
      msg = new LocaleMessages("validation-cos-00075", true, true);
      m_codeMap.put("validation-cos-00075", msg);
      msg.addMessage("en_us",
                     "e-props-correct.4:[{0}] is not a legal value for form in element.");
        
      msg = new LocaleMessages("validation-cos-00076", true, true);
      m_codeMap.put("validation-cos-00076", msg);
      msg.addMessage("en_us",
                     "e-props-correct.1:Global [{0}] may not have a form attribute.");
        
      msg = new LocaleMessages("validation-cos-00077", true, true);
      m_codeMap.put("validation-cos-00077", msg);
      msg.addMessage("en_us",
                     "st-props-correct.1:Simple type [{0}] cannot have a final value of [{1}]. Valid values are '##all', 'extension' and 'restriction'.");
        
      msg = new LocaleMessages("validation-cos-00078", true, true);
      m_codeMap.put("validation-cos-00078", msg);
      msg.addMessage("en_us",
                     "st-props-correct.2:Simple type [{0}] is derived from itself.");
        
      msg = new LocaleMessages("validation-cos-00079", true, true);
      m_codeMap.put("validation-cos-00079", msg);
      msg.addMessage("en_us",
                     "st-props-correct.1:Global simple type must have a name.");
        
      msg = new LocaleMessages("validation-cos-00080", true, true);
      m_codeMap.put("validation-cos-00080", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.1:Restriction must have a base.");
        
      msg = new LocaleMessages("validation-cos-00081", true, true);
      m_codeMap.put("validation-cos-00081", msg);
      msg.addMessage("en_us",
                     "st-props-correct.1:An anonymous simple type may not have a final or name attribute.");
        
      msg = new LocaleMessages("validation-cos-00082", true, true);
      m_codeMap.put("validation-cos-00082", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.1:[{0}] cannot derive [{1}] by restriction.");
        
      msg = new LocaleMessages("validation-cos-00083", true, true);
      m_codeMap.put("validation-cos-00083", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.2.1.1:All required attributes in the base type [{0}] must be required in the derived type [{1}].");
        
      msg = new LocaleMessages("validation-cos-00084", true, true);
      m_codeMap.put("validation-cos-00084", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.2.1.2:[{2}] in [{1}] does not have the same or a derived type of the same attribute in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00085", true, true);
      m_codeMap.put("validation-cos-00085", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.4.1:[{1}] without <anyAttribute> wildcard may not derive from [{0}] with <anyAttribute>.");
        
      msg = new LocaleMessages("validation-cos-00086", true, true);
      m_codeMap.put("validation-cos-00086", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.4.2:Wildcard attribute model for [{1}] is not a subset of that for [{0}].");
        
      msg = new LocaleMessages("validation-cos-00087", true, true);
      m_codeMap.put("validation-cos-00087", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.5.1.1:[{1}] derived from [{0}] cannot have element content.");
        
      msg = new LocaleMessages("validation-cos-00088", true, true);
      m_codeMap.put("validation-cos-00088", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.5.1.2:[{1}] derived from [{0}] must have element content since the element content of the base is not emptiable.");
        
      msg = new LocaleMessages("validation-cos-00089", true, true);
      m_codeMap.put("validation-cos-00089", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.5:[{1}] derived from [{0}] cannot have text content.");
        
      msg = new LocaleMessages("validation-cos-00090", true, true);
      m_codeMap.put("validation-cos-00090", msg);
      msg.addMessage("en_us",
                     "sch-props-correct.1:[{0}] is not a valid value for blockDefault in schema.");
        
      msg = new LocaleMessages("validation-cos-00091", true, true);
      m_codeMap.put("validation-cos-00091", msg);
      msg.addMessage("en_us",
                     "sch-props-correct.1:[{0}] is not a valid value for finalDefault in schema.");
        
      msg = new LocaleMessages("validation-cos-00092", true, true);
      m_codeMap.put("validation-cos-00092", msg);
      msg.addMessage("en_us",
                     "sch-props-correct.1:[{0}] is not a valid value for elementFormDefault in <schema>.");
        
      msg = new LocaleMessages("validation-cos-00093", true, true);
      m_codeMap.put("validation-cos-00093", msg);
      msg.addMessage("en_us",
                     "sch-props-correct.1:[{0}] is not a valid value for attributeFormDefault in schema.");
        
      msg = new LocaleMessages("validation-cos-00094", true, true);
      m_codeMap.put("validation-cos-00094", msg);
      msg.addMessage("en_us",
                     "mgd-props-correct:Global group must have a name attribute.");
        
      msg = new LocaleMessages("validation-cos-00095", true, true);
      m_codeMap.put("validation-cos-00095", msg);
      msg.addMessage("en_us",
                     "mgd-props-correct:Global group [{0}] cannot have a ref attribute.");
        
      msg = new LocaleMessages("validation-cos-00096", true, true);
      m_codeMap.put("validation-cos-00096", msg);
      msg.addMessage("en_us",
                     "mg-props-correct.1:Local group must have a ref attribute.");
        
      msg = new LocaleMessages("validation-cos-00097", true, true);
      m_codeMap.put("validation-cos-00097", msg);
      msg.addMessage("en_us",
                     "mg-props-correct.1:Local group [{0}] cannot have a name attribute.");
        
      msg = new LocaleMessages("validation-cos-00098", true, true);
      m_codeMap.put("validation-cos-00098", msg);
      msg.addMessage("en_us",
                     "ag-props-correct.1:Local attribute group must have a ref attribute.");
        
      msg = new LocaleMessages("validation-cos-00099", true, true);
      m_codeMap.put("validation-cos-00099", msg);
      msg.addMessage("en_us",
                     "e-props-correct.1:Element abstract value [{1}] is not a valid value for abstract in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00100", true, true);
      m_codeMap.put("validation-cos-00100", msg);
      msg.addMessage("en_us",
                     "e-props-correct.1:[{1}] is not valid for nillable in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00101", true, true);
      m_codeMap.put("validation-cos-00101", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.1:[{1}] is not a valid value for abstract in complexType [{0}].");
        
      msg = new LocaleMessages("validation-cos-00102", true, true);
      m_codeMap.put("validation-cos-00102", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.1:[{1}] is not a valid value for mixed in complexType [{0}].");
        
      msg = new LocaleMessages("validation-cos-00103", true, true);
      m_codeMap.put("validation-cos-00103", msg);
      msg.addMessage("en_us",
                     "st-props-correct.4.2.2:Simple type [{1}] cannot be derived from union type [{0}].");
        
      msg = new LocaleMessages("validation-cos-00104", true, true);
      m_codeMap.put("validation-cos-00104", msg);
      msg.addMessage("en_us",
                     "co-st-restricts.2.1:Member [{1}] of union type [{0}] must be a simple type or a list type.");
        
      msg = new LocaleMessages("validation-cos-00105", true, true);
      m_codeMap.put("validation-cos-00105", msg);
      msg.addMessage("en_us",
                     "cos-st-restricts.2.1:Member type [{1}] of list type [{0}] must be a simple type of a union type.");
        
      msg = new LocaleMessages("validation-cos-00106", true, true);
      m_codeMap.put("validation-cos-00106", msg);
      msg.addMessage("en_us",
                     "cos-st-restricts.2.3.2:Component [{1}] does not allow list-based derivation in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00107", true, true);
      m_codeMap.put("validation-cos-00107", msg);
      msg.addMessage("en_us",
                     "cos-st-restricts:A simple type must be specified for list type in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00108", true, true);
      m_codeMap.put("validation-cos-00108", msg);
      msg.addMessage("en_us",
                     "st-props-correct:A restriction with a base attribute cannot have a simpleType child.");
        
      // From this entry on, the codes have six digits after the prefix, until the later ones go
      // back to five. Lookups are exact string matches, so each factory must pass exactly the key
      // registered here.
      msg = new LocaleMessages("validation-cos-000110", true, true);
      m_codeMap.put("validation-cos-000110", msg);
      msg.addMessage("en_us",
                     "minLength-less-than-equal-to-maxLength:MinLength [{1}] of [{0}] exceeds the maxLength [{2}].");
        
      msg = new LocaleMessages("validation-cos-000112", true, true);
      m_codeMap.put("validation-cos-000112", msg);
      msg.addMessage("en_us",
                     "cos-facet-valid:The facet [{1}] in component [{0}] is fixed and cannot be modified.");
        
      msg = new LocaleMessages("validation-cos-000113", true, true);
      m_codeMap.put("validation-cos-000113", msg);
      msg.addMessage("en_us",
                     "The restricting facet [{0}] may not be modified in facet [{1}].");
        
      msg = new LocaleMessages("validation-cos-000114", true, true);
      m_codeMap.put("validation-cos-000114", msg);
      msg.addMessage("en_us",
                     "The restricting facet [{0}] has already been set.");
        
      msg = new LocaleMessages("validation-cos-000115", true, true);
      m_codeMap.put("validation-cos-000115", msg);
      msg.addMessage("en_us",
                     "whitespace-valid-restriction:The new whiteSpace value [{0}] conflicts with the parent whiteSpace value [{1}].");
        
      msg = new LocaleMessages("validation-cos-000116", true, true);
      m_codeMap.put("validation-cos-000116", msg);
      msg.addMessage("en_us",
                     "fractionDigits-totalDigits:The fractionDigit value [{1}] exceeds the totalDigit value [{2}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-000117", true, true);
      m_codeMap.put("validation-cos-000117", msg);
      msg.addMessage("en_us",
                     "length-minLength-maxLength:The [{1}] facet in [{0}] cannot be mixed with a [{2}] facet.");
        
      msg = new LocaleMessages("validation-cos-000119", true, true);
      m_codeMap.put("validation-cos-000119", msg);
      msg.addMessage("en_us",
                     "maxLength-valid-restriction:MaxLength facet [{1}] exceeds the maxLength facet [{2}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-000120", true, true);
      m_codeMap.put("validation-cos-000120", msg);
      msg.addMessage("en_us",
                     "minLength-valid-restriction:MinLength facet [{1}] is smaller than the minLength facet [{2}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-000122", true, true);
      m_codeMap.put("validation-cos-000122", msg);
      msg.addMessage("en_us",
                     "minExclusive-less-than-equal-to-maxExclusive:MinExclusive facet [{1}] exceeds the maxExclusive facet [{2}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-000123", true, true);
      m_codeMap.put("validation-cos-000123", msg);
      msg.addMessage("en_us",
                     "maxInclusive-valid-restriction:[{0}] MaxInclusive facet [{1}] exceeds the maxInclusive facet [{2}] in [{3}].");
        
      msg = new LocaleMessages("validation-cos-000125", true, true);
      m_codeMap.put("validation-cos-000125", msg);
      msg.addMessage("en_us",
                     "minInclusive-valid-restriction:[{0}] MinInclusive facet [{1}] exceeds the minInclusive facet [{2}] in [{3}].");
        
      msg = new LocaleMessages("validation-cos-000126", true, true);
      m_codeMap.put("validation-cos-000126", msg);
      msg.addMessage("en_us",
                     "minExclusive-valid-restriction:[{0}] MinExclusive facet [{1}] exceeds the minExclusive facet [{2}] in [{3}].");
        
      msg = new LocaleMessages("validation-cos-000127", true, true);
      m_codeMap.put("validation-cos-000127", msg);
      msg.addMessage("en_us",
                     "minInclusive-less-than-maxExclusive:MinInclusive [{1}] greater than or equal to maxExclusive [{2}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-000128", true, true);
      m_codeMap.put("validation-cos-000128", msg);
      msg.addMessage("en_us",
                     "totalDigits-valid-restriction:TotalDigits value [{0}] is greater than the original totalDigits value [{1}].");
        
      msg = new LocaleMessages("validation-cos-000129", true, true);
      m_codeMap.put("validation-cos-000129", msg);
      msg.addMessage("en_us",
                     "minInclusive-minExclusive:MinInclusive and minExclusive cannot both be set for [{0}].");
        
      msg = new LocaleMessages("validation-cos-000130", true, true);
      m_codeMap.put("validation-cos-000130", msg);
      msg.addMessage("en_us",
                     "maxInclusive-maxExclusive:MaxInclusive and maxExclusive cannot both be set for [{0}].");
        
      msg = new LocaleMessages("validation-cos-000131", true, true);
      m_codeMap.put("validation-cos-000131", msg);
      msg.addMessage("en_us",
                     "minInclusive-less-than-equal-to-maxExclusive:The minInclusive value [{1}] must be less than or equals to the maxInclusive value [{2}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00134", true, true);
      m_codeMap.put("validation-cos-00134", msg);
      msg.addMessage("en_us",
                     "minExclusive-less-than-equal-to-maxInclusive:The minInclusive value [{1}] must be less than the maxInclusive value [{2}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00135", true, true);
      m_codeMap.put("validation-cos-00135", msg);
      msg.addMessage("en_us",
                     "totalDigits-valid-restriction:TotalDigits [{1}] cannot be greater than original totalDigits [{2}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00136", true, true);
      m_codeMap.put("validation-cos-00136", msg);
      msg.addMessage("en_us",
                     "totalDigits-valid-restriction:FractionDigits [{1}] cannot be greater than original fractionDigits [{2}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00137", true, true);
      m_codeMap.put("validation-cos-00137", msg);
      msg.addMessage("en_us",
                     "ct-props-correct.2:Complex type [{0}] cannot be derived from simple type [{1}] by restriction.");
        
      msg = new LocaleMessages("validation-cos-00138", true, true);
      m_codeMap.put("validation-cos-00138", msg);
      // {1} has no brackets and opens the sentence.
      msg.addMessage("en_us",
                     "cos-applicable-facets:{1} facet cannot be applied to [{0}].");
        
      msg = new LocaleMessages("validation-cos-00139", true, true);
      m_codeMap.put("validation-cos-00139", msg);
      msg.addMessage("en_us",
                     "maxInclusive-valid.1:MaxInclusive [{2}] is greater than maxInclusive [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00140", true, true);
      m_codeMap.put("validation-cos-00140", msg);
      // {0} has no brackets here.
      msg.addMessage("en_us",
                     "maxInclusive-valid.2:MaxInclusive [{2}] is greater than or equal to maxexclusive [{1}] in {0}.");
        
      msg = new LocaleMessages("validation-cos-00141", true, true);
      m_codeMap.put("validation-cos-00141", msg);
      msg.addMessage("en_us",
                     "maxInclusive.3:maxInclusive [{2}] is less than minInclusive [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00142", true, true);
      m_codeMap.put("validation-cos-00142", msg);
      msg.addMessage("en_us",
                     "maxInclusive-valid.4:maxInclusive [{2}] is less than or equal to minExclusive [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00143", true, true);
      m_codeMap.put("validation-cos-00143", msg);
      msg.addMessage("en_us",
                     "minExclusive-valid.1:minExclusive [{2}] is less than minExclusive [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00144", true, true);
      m_codeMap.put("validation-cos-00144", msg);
      msg.addMessage("en_us",
                     "minExclusive-valid.2:minExclusive [{2}] is greater than maxInclusive [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00145", true, true);
      m_codeMap.put("validation-cos-00145", msg);
      msg.addMessage("en_us",
                     "minExclusive-valid.3:minExclusive [{2}] is less than minInclusive [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00146", true, true);
      m_codeMap.put("validation-cos-00146", msg);
      msg.addMessage("en_us",
                     "minExclusive-valid.4:minExclusive [{2}] is greater than or equal to maxExclusive [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00147", true, true);
      m_codeMap.put("validation-cos-00147", msg);
      // {1} has no brackets here.
      msg.addMessage("en_us",
                     "minInclusive-valid.1:minInclusive [{2}] is less than <minInclusive> {1} in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00148", true, true);
      m_codeMap.put("validation-cos-00148", msg);
      msg.addMessage("en_us",
                     "minInclusive-valid.2:minInclusive [{2}] is greater than maxInclusive [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00149", true, true);
      m_codeMap.put("validation-cos-00149", msg);
      msg.addMessage("en_us",
                     "minInclusive-valid.3:minInclusive [{2}] is less than or equal to minExclusive [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00150", true, true);
      m_codeMap.put("validation-cos-00150", msg);
      msg.addMessage("en_us",
                     "minInclusive-valid.4:minInclusive [{2}] is greater than or equal to maxExclusive [{1}] in [{0}].");
        
      msg = new LocaleMessages("validation-cos-00151", true, true);
      m_codeMap.put("validation-cos-00151", msg);
      msg.addMessage("en_us",
                     "cos-st-restricts.3.2:Facet [{1}] may not be applied to union type restricting [{0}].");
        
      msg = new LocaleMessages("validation-cos-00152", true, true);
      m_codeMap.put("validation-cos-00152", msg);
      msg.addMessage("en_us",
                     "Duplicated schema component [{0}].");
        
      msg = new LocaleMessages("validation-cos-00153", true, true);
      m_codeMap.put("validation-cos-00153", msg);
      msg.addMessage("en_us",
                     "Group [{0}] contains cyclic references.");
        
      msg = new LocaleMessages("validation-cos-00154", true, true);
      m_codeMap.put("validation-cos-00154", msg);
      msg.addMessage("en_us",
                     "c-selector-ok.2:Invalid selector XPath value [{0}].");
        
      msg = new LocaleMessages("validation-cos-00155", true, true);
      m_codeMap.put("validation-cos-00155", msg);
      msg.addMessage("en_us",
                     "c-fields-ok.2:Invalid field XPath value [{0}].");
        
      msg = new LocaleMessages("validation-cos-00156", true, true);
      m_codeMap.put("validation-cos-00156", msg);
      msg.addMessage("en_us",
                     "c-props-correct.1:[{0}] constraint [{1}] must define a selector.");
        
      msg = new LocaleMessages("validation-cos-00157", true, true);
      m_codeMap.put("validation-cos-00157", msg);
      msg.addMessage("en_us",
                     "c-props.correct.1:[{0}] constraint [{1}] already has a selector defined.");
        
      msg = new LocaleMessages("validation-cos-00158", true, true);
      m_codeMap.put("validation-cos-00158", msg);
      msg.addMessage("en_us",
                     "c-props.correct.1:[{0}] constraint [{1}] must define at least one field.");
        
      msg = new LocaleMessages("validation-cos-00159", true, true);
      m_codeMap.put("validation-cos-00159", msg);
      msg.addMessage("en_us",
                     "mg-props-correct.1:minOccurs property [{0}] of [{1}] must be a nonNegativeInteger.");
        
      msg = new LocaleMessages("validation-cos-00160", true, true);
      m_codeMap.put("validation-cos-00160", msg);
      msg.addMessage("en_us",
                     "mg-props-correct.1:maxOccurs property [{0}] of [{1}] must be either a nonNegativeInteger or 'unbounded'.");
        
      msg = new LocaleMessages("validation-cos-00161", true, true);
      m_codeMap.put("validation-cos-00161", msg);
      msg.addMessage("en_us",
                     "st-props-correct.1:Name attribute [{0}] of simple type was not a valid NCName.");
        
      msg = new LocaleMessages("validation-cos-00162", true, true);
      m_codeMap.put("validation-cos-00162", msg);
      msg.addMessage("en_us",
                     "st-props-correct:Simple type [{0}] already has a base-type defined.");
        
      msg = new LocaleMessages("validation-cos-00163", true, true);
      m_codeMap.put("validation-cos-00163", msg);
      msg.addMessage("en_us",
                     "cos-st-restricts.2.1:[{0}] cannot itself be a list type in [{1}].");
        
      msg = new LocaleMessages("validation-cos-00164", true, true);
      m_codeMap.put("validation-cos-00164", msg);
      msg.addMessage("en_us",
                     "cos-st-restricts.2.2:Facet [{0}] cannot be applied to list type [{1}].");
        
      msg = new LocaleMessages("validation-cos-00165", true, true);
      m_codeMap.put("validation-cos-00165", msg);
      msg.addMessage("en_us",
                     "w-props-correct.1:Illegal URI [{0}] in any particle.");
        
      msg = new LocaleMessages("validation-cos-00166", true, true);
      m_codeMap.put("validation-cos-00166", msg);
      msg.addMessage("en_us",
                     "e-props-correct.1:Element name [{0}] is not a valid NCName.");
        
      msg = new LocaleMessages("validation-cos-00167", true, true);
      m_codeMap.put("validation-cos-00167", msg);
      msg.addMessage("en_us",
                     "e-props-correct.1:Substitution group [{0}] is not a valid QName.");
        
      msg = new LocaleMessages("validation-cos-00168", true, true);
      m_codeMap.put("validation-cos-00168", msg);
      msg.addMessage("en_us",
                     "e-props-correct.1:Substitution group [{0}] does not refer to any global element.");
        
      msg = new LocaleMessages("validation-cos-00169", true, true);
      m_codeMap.put("validation-cos-00169", msg);
      msg.addMessage("en_us",
                     "e-props-correct.1:[{0}] with [{1}] may not have default or fixed value [{2}].");
        
      msg = new LocaleMessages("validation-cos-00170", true, true);
      m_codeMap.put("validation-cos-00170", msg);
      msg.addMessage("en_us",
                     "ag-props.correct.1:Attribute group name [{0}] is not a valid NCName.");
        
      msg = new LocaleMessages("validation-cos-00171", true, true);
      m_codeMap.put("validation-cos-00171", msg);
      msg.addMessage("en_us",
                     "ag-props.correct.1:Attribute group reference [{0}] is not a valid QName.");
        
      msg = new LocaleMessages("validation-cos-00172", true, true);
      m_codeMap.put("validation-cos-00172", msg);
      msg.addMessage("en_us",
                     "cos-st-restricts.1.1:Simple type [{0}] may not be derived from complex type [{1}].");
        
      msg = new LocaleMessages("validation-cos-00173", true, true);
      m_codeMap.put("validation-cos-00173", msg);
      msg.addMessage("en_us",
                     "Model group name [{0}] is not a valid NCName.");
        
      msg = new LocaleMessages("validation-cos-00174", true, true);
      m_codeMap.put("validation-cos-00174", msg);
      msg.addMessage("en_us",
                     "Model group ref [{0}] is not a valid QName.");
        
      msg = new LocaleMessages("validation-cos-00175", true, true);
      m_codeMap.put("validation-cos-00175", msg);
      msg.addMessage("en_us",
                     "Model group [{0}] is already defined.");
        
      msg = new LocaleMessages("validation-cos-00176", true, true);
      m_codeMap.put("validation-cos-00176", msg);
      msg.addMessage("en_us",
                     "cos-elements-consistent:Element [{0}] appears in the same particle set in an inconsistent manner. Type of element [{1}] does not match type [{2}].");
        
      msg = new LocaleMessages("validation-cos-00177", true, true);
      m_codeMap.put("validation-cos-00177", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.2.1.1:[{0}] is illegally derived in [{1}] from [{2}]. The attribute must be either optional in the base type or required in the derived type.");
        
      msg = new LocaleMessages("validation-cos-00178", true, true);
      m_codeMap.put("validation-cos-00178", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.2.1.2:[{0}] is illegally derived in [{1}] from [{2}]. Derived type [{3}] is not a legal sub-type of [{4}].");
        
      msg = new LocaleMessages("validation-cos-00179", true, true);
      m_codeMap.put("validation-cos-00179", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.2.2:[{0}] is illegally derived in [{1}] from [{2}]. Attribute does not match the attribute wildcard of the parent type.");
        
      msg = new LocaleMessages("validation-cos-00180", true, true);
      m_codeMap.put("validation-cos-00180", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.2.1.3:[{2}] is illegally derived in [{3}] from [{4}]. Fixed value [{0}] does not match [{1}] in base type.");
        
      msg = new LocaleMessages("validation-cos-00181", true, true);
      m_codeMap.put("validation-cos-00181", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.4.1:[{0}] cannot have an attribute wildcard if base type [{1}] does not have one.");
        
      msg = new LocaleMessages("validation-cos-00182", true, true);
      m_codeMap.put("validation-cos-00182", msg);
      msg.addMessage("en_us",
                     "derivation-ok-restriction.4.2:Attribute wildcard of [{0}] must be a legal subset of the attribute wildcard of [{1}].");
        
      msg = new LocaleMessages("validation-cos-00183", true, true);
      m_codeMap.put("validation-cos-00183", msg);
      msg.addMessage("en_us",
                     "e-props-correct.3:Derived type [{0}] of element [{1}] is not a legal derivation of base type [{2}] of substitutable element [{3}].");
        
      msg = new LocaleMessages("validation-cos-00184", true, true);
      m_codeMap.put("validation-cos-00184", msg);
      msg.addMessage("en_us",
                     "rcase-RecurseLax.2:Derived choice group [{0}] of choice group [{1}] is not a legal derivation. Particle [{2}] is not mapped in the base model and is not emptyable.");
        
      msg = new LocaleMessages("validation-cos-00185", true, true);
      m_codeMap.put("validation-cos-00185", msg);
      msg.addMessage("en_us",
                     "rcase-RecurseLax.2:Base choice group [{0}] for derived choice group [{1}] is not a legal derivation. Particle [{2}] is not mapped in the derived model and is not emptiable.");
        
      msg = new LocaleMessages("validation-cos-00186", true, true);
      m_codeMap.put("validation-cos-00186", msg);
      msg.addMessage("en_us",
                     "cos-particle-extend:Particle [{0}] in [{1}] is not a legal extension of [{2} for [{3}]");
   }   

   /* Makes use of rule 'ag-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint attributeGroupProperties(String group, String name) {
      // Every factory follows this pattern: create the exception with its code and rule reference,
      // collect the message arguments in placeholder order, then store them as an array. toArray
      // gives a fresh Object[] sized to the number of adds, so a factory with no adds stores an
      // empty array, never null.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00001","ag-props-correct.2");
      List args = new ArrayList();
      // group fills {0}, the attribute group; name fills {1}, the duplicated attribute.
      args.add(group);
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'ag-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint attributeGroupName() {
      // Empty array, because message 00002 has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00002","ag-props-correct.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'ag-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint globalAttributeGroupRef(String ref) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00003","ag-props-correct.1");
      List args = new ArrayList();
      // ref fills {0}, the reference found on the global attribute group.
      args.add(ref);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'ag-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint localAttributeGroupName(String name) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00004","ag-props-correct.1");
      List args = new ArrayList();
      // name fills {0}, the name found on the local attribute group.
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'a-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint attributeProperties(String attributeName, String value) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00005","a-props-correct.2");
      List args = new ArrayList();
      args.add(attributeName);
      args.add(value);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'a-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidAttributeForm(String form) {
      // The rule reference is null, which matches the message text that has no rule prefix. form
      // fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00006",null);
      List args = new ArrayList();
      args.add(form);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'a-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidAttributeUse(String use) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00007","a-props-correct.1");
      List args = new ArrayList();
      // use fills {0}, the rejected value of the use attribute.
      args.add(use);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'a-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint globalAttributeForm(String form) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00008","a-props-correct.1");
      List args = new ArrayList();
      args.add(form);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-all-limited' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint allTopLevel(String name) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00009","cos-all-limited.1.1");
      List args = new ArrayList();
      // name fills {0}, the all particle.
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-all-limited' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint allGroupMinMaxLimited(String min, String max) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00010","cos-all-limited.2");
      List args = new ArrayList();
      args.add(min);
      args.add(max);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-all-limited' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint allGroupMinMax(String min) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00011","cos-all-limited.1.2");
      List args = new ArrayList();
      args.add(min);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-all-limited' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint allGroupLimited(String name, String type) {
      // name fills {0}, the all group; type fills {1}, the content it may not hold.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00012","cos-all-limited");
      List args = new ArrayList();
      args.add(name);
      args.add(type);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-applicable-facets' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint applicableFacets(String facet1, String facet2) {
      // The two facets fill {0} and {1}; swapping them changes only the wording.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00013","cos-applicable-facets");
      List args = new ArrayList();
      args.add(facet1);
      args.add(facet2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-aw-intersect' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint wildcardIntersection(String name1, String name2) {
      // The two wildcard names fill {0} and {1} in the order given.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00014","cos-aw-intersect.4");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-aw-union' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint attributeWildcardUnion(String name1, String name2) {
      // The two wildcard names fill {0} and {1} in the order given.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00015","cos-aw-union.4");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-ct-extends' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint nonExtendableComplexType(String name1, String name2) {
      // name1 fills {0}, the type that may not extend; name2 fills {1}, the type it tried to
      // extend.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00016","cos-ct-extends.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-equiv-derived-ok-rec' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint substitutionGroupCyclic(String name1, String name2) {
      // name1 fills {0}, the element that cannot be substituted; name2 fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00017","cos-equiv-derived-ok-rec.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-list-of-atomic' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint listOfAtomic(String name1, String name2) {
      // name1 fills {0}, the component holding the list; name2 fills {1}, which the text prints
      // first as the non-atomic member.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00018","cos-list-of-atomic");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-no-circular-unions' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint noCircularUnions(String name1, String name2) {
      // name1 fills {0}, the union; name2 fills {1}, its member types.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00019","cos-no-circular-unions");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-nonambig' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint uniqueParticleAttribution(String name) {
      // The single argument fills {0}, the target reached by more than one transition.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00020","cos-nonambig");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'cos-st-derived-ok' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint simpleTypeDerivation(String name1, String name2) {
      // name1 fills {0} and name2 fills {1}, read as: {0} cannot derive {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00021","cos-st-derived-ok.2.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'enumeration-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint enumerationValidRestriction(String name1, String name2) {
      // name1 fills {0}, the enumerated value; name2 fills {1}, its context.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00022","enumeration-valid-restriction");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'fractionDigits-totalDigits' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint fractionLessThanTotal(String name1, String name2, String name3) {
      // name1, name2 and name3 fill {0}, {1} and {2}. ("3", "2", "T") prints: fractionDigits [3]
      // must be less than totalDigits [2] in [T].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00023","fractionDigits-totalDigits");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'length-minLength-maxLength' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint lengthFacets(String name) {
      // name fills {0}, the type that holds the conflicting facets.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00024","length-minLength-maxLength");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'length-minLength-maxLength' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint lengthValidRestriction(String lengthName, String length, String baseName, String base) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00025","length-minLength-maxLength");
      List args = new ArrayList();
      args.add(lengthName);
      args.add(length);
      args.add(baseName);
      args.add(base);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxExclusive-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxExclusiveValid1(String maxExclusiveName, String maxExclusive, String maxInclusive) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00026","maxExclusive-valid-restriction.1");
      List args = new ArrayList();
      args.add(maxExclusiveName);
      args.add(maxExclusive);
      args.add(maxInclusive);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxExclusive-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxExclusiveValid2(String maxExclusiveName, String maxInclusive, String maxExclusive) {
      // The text prints {2} before {1}. ("T", "10", "12") prints: maxExclusive [12] is greater
      // than maxInclusive [10] in [T].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00027","maxExclusive-valid-restriction.2");
      List args = new ArrayList();
      args.add(maxExclusiveName);
      args.add(maxInclusive);
      args.add(maxExclusive);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxExclusive-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxExclusiveValid3(String maxExclusiveName, String minInclusive, String maxExclusive) {
      // The text prints {2} before {1}. ("T", "5", "3") prints: maxExclusive [3] is less than or
      // equal to <minInclusive> [5] in [T].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00028","maxExclusive-valid-restriction.3");
      List args = new ArrayList();
      args.add(maxExclusiveName);
      args.add(minInclusive);
      args.add(maxExclusive);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxExclusive-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxExclusiveValid4(String maxExclusiveName, String minInclusive, String maxExclusive) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00029","maxExclusive-valid-restriction.4");
      List args = new ArrayList();
      args.add(maxExclusiveName);
      args.add(minInclusive);
      args.add(maxExclusive);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* An attribute may not be named 'xmlns'. */
   public static SchemaComponentConstraint xmlnsNotAllowed() {
      // Null rule reference and no arguments, because the text is fixed.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00030",null);
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }

   /* An attribute may not be in the schema instance namespace. */
   public static SchemaComponentConstraint xsiNotAllowed(String uri) {
      // Null rule reference; uri fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00031",null);
      List args = new ArrayList();
      args.add(uri);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint duplicateAttribute(String name1, String name2) {
      // name1 fills {0}, the owner; name2 fills {1}, the attribute name that appears twice.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00032","ct-props-correct.4");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint multipleIDAttributes(String name1, String name2, String name3) {
      // name1 fills {0}, the owner; name2 and name3 fill {1} and {2}, the two ID attributes.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00033","ct-props-correct.5");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint complexTypeFinalValue(String name1, String name2) {
      // name1 fills {0}, the complex type; name2 fills {1}, the rejected final value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00034","ct-props-correct.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint complexTypeBlockValue(String name1, String name2) {
      // name1 fills {0}, the complex type; name2 fills {1}, the rejected block value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00035","ct-props-correct.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint circularComplexType(String name) {
      // name fills {0}, the type that derives from itself.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00036","ct-props-correct.3");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint nameInGlobalComplexType() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00037","ct-props-correct.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint complexRestrictionMissingBase() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00038","ct-props-correct.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint complexExtensionMissingBase() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00039","ct-props-correct.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint anonymousComplexType() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00040","ct-props-correct.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'au-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint attributeFixedValue(String name1, String name2, String name3) {
      // name1 fills {0}, the attribute use; name2 fills {1}, its fixed value; name3 fills {2}, the
      // fixed value of the top-level declaration.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00041","au-props-correct.2");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      e.m_arguments = args.toArray();
      return e;
   }
   /* Makes use of rule 'p-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint particleMinGreaterThanMax(String particle, String minName, String maxName) {
      // particle fills {0}; minName and maxName fill {1} and {2}. ("p", "3", "2") prints: Particle
      // [p] must have minOccurs [3] less than or equal to maxOccurs [2].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00042","p-props-correct.2.1");
      List args = new ArrayList();
      args.add(particle);
      args.add(minName);
      args.add(maxName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'p-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint particleInvalidMax(String particle, String maxName) {
      // particle fills {0} and maxName fills {1}. ("p", "0") prints: Particle [p] must have
      // maxOccurs [0] greater than or equal to 1.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00043","p-props-correct.2.2");
      List args = new ArrayList();
      args.add(particle);
      args.add(maxName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-particle-restrict' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint forbiddenDerivation(String particle, String method) {
      // particle fills {0} and method fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00044","cos-particle-restrict.2");
      List args = new ArrayList();
      args.add(particle);
      args.add(method);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NSCompat' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivationNamespaceCompatibility() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00045","rcase-NSCompat.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NSCompat' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint namespaceOccurrenceRange(String particle, int minOccurs, int maxOccurs, String wildcard, int wildcardMin, int wildcardMax) {
      // The ints are boxed so they can sit in the same Object[] as the names. The order must stay:
      // {0} particle, {1} and {2} its range, {3} wildcard, {4} and {5} its range.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00046","rcase-NSCompat.2");
      List args = new ArrayList();
      args.add(particle);
      args.add(new Integer(minOccurs));
      args.add(new Integer(maxOccurs));
      args.add(wildcard);
      args.add(new Integer(wildcardMin));
      args.add(new Integer(wildcardMax));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NSSubset' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint nsSubsetOccurrenceRange(int minOccurs, int maxOccurs, int baseMinOccurs, int baseMaxOccurs) {
      // The derived wildcard range fills {0} and {1}; the base range fills {2} and {3}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00047","rcase-NSSubset.1");
      List args = new ArrayList();
      args.add(new Integer(minOccurs));
      args.add(new Integer(maxOccurs));
      args.add(new Integer(baseMinOccurs));
      args.add(new Integer(baseMaxOccurs));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NSSubset' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint nsSubsetInvalid(Exception ex, String derived, String base, String parent) {
      // ex is kept as the cause. derived fills {0}, base fills {1} and parent fills {2}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00048","rcase-NSSubset.2",ex);
      List args = new ArrayList();
      args.add(derived);
      args.add(base);
      args.add(parent);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NSRecurseCheckCardinality' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseChildInvalid() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00049","rcase-NSRecurseCheckCardinality.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'rcase-NSRecurseCheckCardinality' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint effectiveTotalRangeInvalid(int minOccurs, int maxOccurs, int baseMinOccurs, int baseMaxOccurs) {
      // The group's total range fills {0} and {1}; the wildcard range fills {2} and {3}. (2, 5, 1,
      // 3) prints [2, 5] against [1], [3].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00050","rcase-NSRecurseCheckCardinality.2");
      List args = new ArrayList();
      args.add(new Integer(minOccurs));
      args.add(new Integer(maxOccurs));
      args.add(new Integer(baseMinOccurs));
      args.add(new Integer(baseMaxOccurs));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NameAndTypeOK' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivedNameMismatch(String derivedName, String baseName) {
      // derivedName fills {0} and baseName fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00051","rcase-NameAndTypeOK.1");
      List args = new ArrayList();
      args.add(derivedName);
      args.add(baseName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NameAndTypeOK' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivedNillableMismatch(String derivedName, String baseName) {
      // derivedName fills {0} and baseName fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00052","rcase-NameAndTypeOK.2");
      List args = new ArrayList();
      args.add(derivedName);
      args.add(baseName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NameAndTypeOK' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivedOccurrenceRange(String derivedName, String baseName, int derivedMinOccurs, int derivedMaxOccurs, int baseMinOccurs, int baseMaxOccurs) {
      // Names come first, then ranges. The derived range in {2} and {3} is printed with {0}; the
      // base range in {4} and {5} is printed with {1}. ("d", "b", 0, 5, 1, 3) prints: The
      // occurrence range [0], [5] of [d] is not a super-set of the occurrence range [1], [3] of
      // [b].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00053","rcase-NameAndTypeOK.3");
      List args = new ArrayList();
      args.add(derivedName);
      args.add(baseName);
      args.add(new Integer(derivedMinOccurs));
      args.add(new Integer(derivedMaxOccurs));
      args.add(new Integer(baseMinOccurs));
      args.add(new Integer(baseMaxOccurs));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NameAndTypeOK' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivedValueMismatch(String derivedName, String baseName) {
      // derivedName fills {0} and baseName fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00054","rcase-NameAndTypeOK.4");
      List args = new ArrayList();
      args.add(derivedName);
      args.add(baseName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NameAndTypeOK' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivedTypeMismatch(String derivedType, String derivedName, String baseType, String baseName) {
      // Each type is followed by the particle it belongs to: {0} and {1} are derived, {2} and {3}
      // are base.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00055","rcase-NameAndTypeOK.7");
      List args = new ArrayList();
      args.add(derivedType);
      args.add(derivedName);
      args.add(baseType);
      args.add(baseName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-NameAndTypeOK' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivedBlockMismatch(String derivedName, String baseName) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00056","rcase-NameAndTypeOK.6");
      List args = new ArrayList();
      args.add(derivedName);
      args.add(baseName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-RecurseAsIfGroup' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseAsIfGroup(Exception cause, String derivedParticle) {
      // cause is kept. derivedParticle fills {0}, which the text prints without brackets.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00057","rcase-RecurseAsIfGroup", cause);
      List args = new ArrayList();
      args.add(derivedParticle);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-Recurse' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseOccurrenceRange(String derivedParticle, int minOccurs, int maxOccurs, String baseParticle, int baseMinOccurs, int baseMaxOccurs) {
      // The derived particle fills {0} with its range in {1} and {2}; the base fills {3} with its
      // range in {4} and {5}. ("d", 0, 3, "b", 1, 2) prints ([0] - [3]) against ([1] - [2]).
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00058","rcase-Recurse.1");
      List args = new ArrayList();
      args.add(derivedParticle);
      args.add(new Integer(minOccurs));
      args.add(new Integer(maxOccurs));
      args.add(baseParticle);
      args.add(new Integer(baseMinOccurs));
      args.add(new Integer(baseMaxOccurs));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-Recurse' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseValid(Exception cause, String derivedParticle, String baseParticle, String notEmptiable) {
      // cause is kept. {0} is the derived particle, {1} the base, and {2} the particle that is not
      // emptiable.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00059","rcase-Recurse.2", cause);
      List args = new ArrayList();
      args.add(derivedParticle);
      args.add(baseParticle);
      args.add(notEmptiable);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-RecurseUnordered' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseUnorderedOccurrenceSubset(int minOccurs, int maxOccurs, int baseMinOccurs, int baseMaxOccurs) {
      // The sequence range fills {0} and {1}; the all group range fills {2} and {3}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00060","rcase-RecurseUnordered.1");
      List args = new ArrayList();
      args.add(new Integer(minOccurs));
      args.add(new Integer(maxOccurs));
      args.add(new Integer(baseMinOccurs));
      args.add(new Integer(baseMaxOccurs));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-RecurseUnordered' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseUnorderedMultipleMappings(String derivedParticle, String baseParticle, String particle) {
      // {0} is the sequence, {1} the all group, and {2} the base particle mapped more than once.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00061","rcase-RecurseUnordered.2.1");
      List args = new ArrayList();
      args.add(derivedParticle);
      args.add(baseParticle);
      args.add(particle);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-RecurseUnordered' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseUnorderedValidDerivation(String derivedParticle, String baseParticle, String particle) {
      // {0} is the derived group, {1} the all group, and {2} the particle missing from the base.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00062","rcase-RecurseUnordered.2.2");
      List args = new ArrayList();
      args.add(derivedParticle);
      args.add(baseParticle);
      args.add(particle);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-RecurseUnordered' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseUnorderedEmptiable(String derivedParticle, String baseParticle, String particle) {
      // {0} is the derived particle, {1} the base, and {2} the particle that is not emptiable.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00063","rcase-RecurseUnordered.2.3");
      List args = new ArrayList();
      args.add(derivedParticle);
      args.add(baseParticle);
      args.add(particle);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-RecurseLax' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseLaxOccurrenceSubset(int minOccurs, int maxOccurs, int baseMinOccurs, int baseMaxOccurs) {
      // The derived choice range fills {0} and {1}; the base range fills {2} and {3}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00064","rcase-RecurseLax.1");
      List args = new ArrayList();
      args.add(new Integer(minOccurs));
      args.add(new Integer(maxOccurs));
      args.add(new Integer(baseMinOccurs));
      args.add(new Integer(baseMaxOccurs));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-RecurseLax' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseLaxMapping(Exception cause, String derivedParticle, String particle, String baseParticle) {
      // cause is kept, and the three names fill {0} to {2} in the order added.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00065","rcase-RecurseLax.2", cause);
      List args = new ArrayList();
      args.add(derivedParticle);
      args.add(particle);
      args.add(baseParticle);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-MapAndSum' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint mapAndSumOccurrenceRange(int minOccurs, int maxOccurs, int minOccursTotal, int maxOccursTotal) {
      // The text prints the totals in {2} and {3} before the range in {0} and {1}. (1, 2, 0, 4)
      // prints: [0], [4] is not a valid subset of occurrence range [1], [2].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00066","rcase-MapAndSum.2");
      List args = new ArrayList();
      args.add(new Integer(minOccurs));
      args.add(new Integer(maxOccurs));
      args.add(new Integer(minOccursTotal));
      args.add(new Integer(maxOccursTotal));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-MapAndSum' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint mapAndSumMapping(String derivedParticle, String particle1, String particle2, String particle3) {
      // derivedParticle fills {0}. particle1 to particle3 fill {1} to {3}: the sequence, where it
      // is defined, and the parent choice.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00067","rcase-MapAndSum.1");
      List args = new ArrayList();
      args.add(derivedParticle);
      args.add(particle1);
      args.add(particle2);
      args.add(particle3);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-Recurse' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint recurseNoMapping(String derivedParticle) {
      // derivedParticle fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00068","rcase-Recurse.2");
      List args = new ArrayList();
      args.add(derivedParticle);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'w-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint illegalProcessContents(String name) {
      // name fills {0}, the rejected processContents value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00069","w-props-correct");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'a-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint illegalAttributeType(String name1, String name2) {
      // name1 fills {0}, the owner; name2 fills {1}, the type that is not simple.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00070","a-props-correct.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'a-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint attributeFixedWithID(String name) {
      // name fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00071","a-props-correct.3");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'e-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint elementBlockValue(String name1, String name2) {
      // name1 fills {0}, the element; name2 fills {1}, the rejected block value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00072","e-props-correct.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'e-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint elementFinalValue(String name1, String name2) {
      // name1 fills {0}, the element; name2 fills {1}, the rejected final value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00073","e-props-correct.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'e-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint elementFixedWithID(String name) {
      // name fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00074","e-props-correct.4");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'e-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidElementForm(String form) {
      // form fills {0}, the rejected form value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00075","e-props-correct.4");
      List args = new ArrayList();
      args.add(form);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'e-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint globalElementForm(String name) {
      // name fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00076","e-props-correct.1");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'st-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint simpleTypeFinalValue(String name1, String name2) {
      // name1 fills {0}, the simple type; name2 fills {1}, the rejected final value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00077","st-props-correct.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'st-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint circularSimpleType(String derivedName) {
      // derivedName fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00078","st-props-correct.2");
      List args = new ArrayList();
      args.add(derivedName);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'st-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint nameInGlobalSimpleType() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00079","st-props-correct.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint simpleRestrictionMissingBase() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00080","ct-props-correct.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'st-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint anonymousSimpleType() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00081","st-props-correct.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }
   
   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint complexTypeRestriction(String derivedName, String baseName) {
      // derivedName fills {0} and baseName fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00082","derivation-ok-restriction.1");
      List args = new ArrayList();
      args.add(derivedName);
      args.add(baseName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivedAttributeRequired(String derivedName, String attributeName) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00083","derivation-ok-restriction.2.1.1");
      List args = new ArrayList();
      args.add(derivedName);
      args.add(attributeName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivedAttributeType(String derivedName, String attributeName, String typeName) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00084","derivation-ok-restriction.2.1.2");
      List args = new ArrayList();
      args.add(derivedName);
      args.add(attributeName);
      args.add(typeName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivedWildcardMissing(String derivedName, String baseName) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00085","derivation-ok-restriction.4.1");
      List args = new ArrayList();
      args.add(derivedName);
      args.add(baseName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint derivedWildcardSubset(String derivedName, String baseName) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00086","derivation-ok-restriction.4.2");
      List args = new ArrayList();
      args.add(derivedName);
      args.add(baseName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint elementsInDerivedSimpleType(String derivedTypeName, String baseTypeName) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00087","derivation-ok-restriction.5.1.1");
      List args = new ArrayList();
      args.add(derivedTypeName);
      args.add(baseTypeName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint baseContentNotEmptiable(String derivedTypeName, String baseTypeName) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00088","derivation-ok-restriction.5.1.2");
      List args = new ArrayList();
      args.add(derivedTypeName);
      args.add(baseTypeName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint textNotAllowed(String derivedTypeName, String baseTypeName) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00089","derivation-ok-restriction.5");
      List args = new ArrayList();
      args.add(derivedTypeName);
      args.add(baseTypeName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'sch-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidBlockDefault(String data) {
      // data fills {0}, the rejected blockDefault value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00090","sch-props-correct.1");
      List args = new ArrayList();
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'sch-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidFinalDefault(String data) {
      // data fills {0}, the rejected finalDefault value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00091","sch-props-correct.1");
      List args = new ArrayList();
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'sch-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidElementFormDefault(String data) {
      // data fills {0}, the rejected elementFormDefault value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00092","sch-props-correct.1");
      List args = new ArrayList();
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'sch-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidAttributeFormDefault(String data) {
      // data fills {0}, the rejected attributeFormDefault value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00093","sch-props-correct.1");
      List args = new ArrayList();
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'mgd-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint globalGroupName() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00094","mgd-props-correct");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'mgd-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint globalGroupRef(String ref) {
      // ref fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00095","mgd-props-correct");
      List args = new ArrayList();
      args.add(ref);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'mg-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint localGroupRef() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00096","mg-props-correct.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'mg-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint localGroupName(String data) {
      // data fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00097","mg-props-correct.1");
      List args = new ArrayList();
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'ag-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint localAttributeGroupRef() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00098","ag-props-correct.1");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'e-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidElementAbstract(String name, String data) {
      // name fills {0}, the element; data fills {1}, the rejected abstract value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00099","e-props-correct.1");
      List args = new ArrayList();
      args.add(name);
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'e-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidElementNillable(String name, String data) {
      // name fills {0}, the element; data fills {1}, the rejected nillable value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00100","e-props-correct.1");
      List args = new ArrayList();
      args.add(name);
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidComplexTypeAbstract(String name, String data) {
      // name fills {0}, the complex type; data fills {1}, the rejected abstract value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00101","ct-props-correct.1");
      List args = new ArrayList();
      args.add(name);
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidComplexTypeMixed(String name, String data) {
      // name fills {0}, the complex type; data fills {1}, the rejected mixed value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00102","ct-props-correct.1");
      List args = new ArrayList();
      args.add(name);
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'st-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint simpleTypeUnionFinal(String unionType, String memberType) {
      // unionType fills {0} and memberType fills {1}; the text prints the member first.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00103","st-props-correct.4.2.2");
      List args = new ArrayList();
      args.add(unionType);
      args.add(memberType);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'co-st-restricts' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidUnionType(String unionType, String memberType) {
      // unionType fills {0} and memberType fills {1}; the text prints the member first.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00104","co-st-restricts.2.1");
      List args = new ArrayList();
      args.add(unionType);
      args.add(memberType);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-st-restricts' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidListType(String listType, String memberType) {
      // listType fills {0} and memberType fills {1}; the text prints the member first.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00105","cos-st-restricts.2.1");
      List args = new ArrayList();
      args.add(listType);
      args.add(memberType);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-st-restricts' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint simpleTypeListFinal(String listType, String memberType) {
      // listType fills {0} and memberType fills {1}; the text prints the member first.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00106","cos-st-restricts.2.3.2");
      List args = new ArrayList();
      args.add(listType);
      args.add(memberType);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-st-restricts' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint listMissingBase(String listType) {
      // listType fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00107","cos-st-restricts");
      List args = new ArrayList();
      args.add(listType);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'st-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint restrictionBaseExists() {
      // Empty array, because the text has no placeholders.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00108","st-props-correct");
      List args = new ArrayList();
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minLength-less-than-equal-to-maxLength' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minLengthLessThanEqualToMaxLength(String typeName, int min, int max) {
      // The ints are boxed to Integer. ("T", 5, 3) prints: MinLength [5] of [T] exceeds the
      // maxLength [3].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000110","minLength-less-than-equal-to-maxLength");
      List args = new ArrayList();
      args.add(typeName);
      args.add(new Integer(min));
      args.add(new Integer(max));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-facet-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint fixedFacetModification(String name, String facet) {
      // name fills {0}, the component; facet fills {1}, the fixed facet.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000112","cos-facet-valid");
      List args = new ArrayList();
      args.add(name);
      args.add(facet);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Not tied to a rule listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint illegalFixedRestrictionModification(String facet, String name) {
      // Null rule reference; facet fills {0} and name fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000113",null);
      List args = new ArrayList();
      args.add(facet);
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Not tied to a rule listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint restrictionAlreadySet(String name) {
      // Null rule reference; name fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000114",null);
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'whitespace-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint whiteSpaceValidRestriction(String whiteSpace1, String whiteSpace2) {
      // whiteSpace1 fills {0}, the new value; whiteSpace2 fills {1}, the parent value.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000115","whitespace-valid-restriction");
      List args = new ArrayList();
      args.add(whiteSpace1);
      args.add(whiteSpace2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'fractionDigits-totalDigits' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint fractionExceedsTotalDigits(String typeName, int fractionDigits, int totalDigits) {
      // ("T", 4, 3) prints: The fractionDigit value [4] exceeds the totalDigit value [3] in [T].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000116","fractionDigits-totalDigits");
      List args = new ArrayList();
      args.add(typeName);
      args.add(new Integer(fractionDigits));
      args.add(new Integer(totalDigits));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'length-minLength-maxLength' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint lengthMinLengthMaxLength(String typeName, String facet1, String facet2) {
      // typeName fills {0}; facet1 and facet2 fill {1} and {2}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000117","length-minLength-maxLength");
      List args = new ArrayList();
      args.add(typeName);
      args.add(facet1);
      args.add(facet2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxLength-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxLengthValidRestriction(String typeName, int maxLength, int baseMaxLength) {
      // ("T", 10, 8) prints: MaxLength facet [10] exceeds the maxLength facet [8] in [T].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000119","maxLength-valid-restriction");
      List args = new ArrayList();
      args.add(typeName);
      args.add(new Integer(maxLength));
      args.add(new Integer(baseMaxLength));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minLength-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minLengthValidRestriction(String typeName, int minLength, int baseMinLength) {
      // ("T", 1, 2) prints: MinLength facet [1] is smaller than the minLength facet [2] in [T].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000120","minLength-valid-restriction");
      List args = new ArrayList();
      args.add(typeName);
      args.add(new Integer(minLength));
      args.add(new Integer(baseMinLength));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minExclusive-less-than-equal-to-maxExclusive' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minExclusiveLessThanMaxExclusive(String typeName, String minValue, String maxValue) {
      // typeName fills {0}, minValue fills {1} and maxValue fills {2}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000122","minExclusive-less-than-equal-to-maxExclusive");
      List args = new ArrayList();
      args.add(typeName);
      args.add(minValue);
      args.add(maxValue);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxInclusive-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxInclusiveValidRestriction(int startingIndex1, int startingIndex2, int startingIndex3, String typeName) {
      // The three ints fill {0} to {2} and typeName fills {3}. Most neighbouring factories put the
      // type first instead.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000123","maxInclusive-valid-restriction");
      List args = new ArrayList();
      args.add(new Integer(startingIndex1));
      args.add(new Integer(startingIndex2));
      args.add(new Integer(startingIndex3));
      args.add(typeName);
      e.m_arguments = args.toArray();
      return e;                   
   }

   /* Makes use of rule 'minInclusive-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minInclusiveValidRestriction(int startingIndex1, int startingIndex2, int startingIndex3, String typeName) {
      // The three ints fill {0} to {2} and typeName fills {3}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000125","minInclusive-valid-restriction");
      List args = new ArrayList();
      args.add(new Integer(startingIndex1));
      args.add(new Integer(startingIndex2));
      args.add(new Integer(startingIndex3));
      args.add(typeName);
      e.m_arguments = args.toArray();
      return e;                   
   }

   /* Makes use of rule 'minExclusive-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minExclusiveValidRestriction(int startingIndex1, int startingIndex2, int startingIndex3, String typeName) {
      // The three ints fill {0} to {2} and typeName fills {3}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000126","minExclusive-valid-restriction");
      List args = new ArrayList();
      args.add(new Integer(startingIndex1));
      args.add(new Integer(startingIndex2));
      args.add(new Integer(startingIndex3));
      args.add(typeName);
      e.m_arguments = args.toArray();
      return e;                   
   }

   /* Makes use of rule 'minInclusive-less-than-maxExclusive' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minInclusiveLessThanMaxExclusive(String typeName, String minValue, String maxValue) {
      // typeName fills {0}, minValue fills {1} and maxValue fills {2}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000127","minInclusive-less-than-maxExclusive");
      List args = new ArrayList();
      args.add(typeName);
      args.add(minValue);
      args.add(maxValue);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'totalDigits-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint invalidTotalDigits(String typeName, String argument) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000128","totalDigits-valid-restriction");
      List args = new ArrayList();
      args.add(typeName);
      args.add(argument);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minInclusive-minExclusive' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minInclusiveMinExclusive(String typeName) {
      // typeName fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000129","minInclusive-minExclusive");
      List args = new ArrayList();
      args.add(typeName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxInclusive-maxExclusive' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxInclusiveMaxExclusive(String typeName) {
      // typeName fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000130","maxInclusive-maxExclusive");
      List args = new ArrayList();
      args.add(typeName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minInclusive-less-than-equal-to-maxExclusive' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minInclusiveLessThanMaxInclusive(String typeName, String maxValue, String minValue) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-000131","minInclusive-less-than-equal-to-maxExclusive");
      List args = new ArrayList();
      args.add(typeName);
      args.add(maxValue);
      args.add(minValue);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minExclusive-less-than-equal-to-maxInclusive' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minExclusiveLessThanMaxInclusive(String typeName, String maxValue, String minValue) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00134","minExclusive-less-than-equal-to-maxInclusive");
      List args = new ArrayList();
      args.add(typeName);
      args.add(maxValue);
      args.add(minValue);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'totalDigits-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint totalDigitsValidRestriction(String typeName, int argumentA, int argumentB) {
      // ("T", 7, 5) prints: TotalDigits [7] cannot be greater than original totalDigits [5] in
      // [T].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00135","totalDigits-valid-restriction");
      List args = new ArrayList();
      args.add(typeName);
      args.add(new Integer(argumentA));
      args.add(new Integer(argumentB));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'totalDigits-valid-restriction' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint fractionDigitsValidRestriction(String typeName, int argumentA, int argumentB) {
      // ("T", 3, 2) prints: FractionDigits [3] cannot be greater than original fractionDigits [2]
      // in [T].
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00136","totalDigits-valid-restriction");
      List args = new ArrayList();
      args.add(typeName);
      args.add(new Integer(argumentA));
      args.add(new Integer(argumentB));
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'ct-props-correct' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint restrictionSimpleType(String type, String base) {
      // type fills {0} and base fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00137","ct-props-correct.2");
      List args = new ArrayList();
      args.add(type);
      args.add(base);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-applicable-facets' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint nonApplicableFacet(String facet, String typeName) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00138","cos-applicable-facets");
      List args = new ArrayList();
      args.add(facet);
      args.add(typeName);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxInclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxInclusiveValid1(String typeName, String maxArgument, String baseMaxArgument) {
      // typeName fills {0}; the text prints the third argument, baseMaxArgument, before the
      // second.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00139","maxInclusive-valid.1");
      List args = new ArrayList();
      args.add(typeName);
      args.add(maxArgument);
      args.add(baseMaxArgument);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxInclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxInclusiveValid2(String typeName, String maxInclusiveArgument, String maxExclusiveArgument) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00140","maxInclusive-valid.2");
      List args = new ArrayList();
      args.add(typeName);
      args.add(maxInclusiveArgument);
      args.add(maxExclusiveArgument);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxInclusive-valid.3' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxInclusiveValid3(String typeName, String maxInclusiveArgument, String minInclusiveArgument) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00141","maxInclusive.3");
      List args = new ArrayList();
      args.add(typeName);
      args.add(maxInclusiveArgument);
      args.add(minInclusiveArgument);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'maxInclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint maxInclusiveValid4(String typeName, String maxArgument, String minExclusiveArgument) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00142","maxInclusive-valid.4");
      List args = new ArrayList();
      args.add(typeName);
      args.add(maxArgument);
      args.add(minExclusiveArgument);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minExclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minExclusiveValid1(String typeName, String minArgument, String basePointer) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00143","minExclusive-valid.1");
      List args = new ArrayList();
      args.add(typeName);
      args.add(minArgument);
      args.add(basePointer);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minExclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minExclusiveValid2(String typeName, String minArgument, String baseMinArgument) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00144","minExclusive-valid.2");
      List args = new ArrayList();
      args.add(typeName);
      args.add(minArgument);
      args.add(baseMinArgument);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minExclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minExclusiveValid3(String typeName, String minArgument, String maxArgument) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00145","minExclusive-valid.3");
      List args = new ArrayList();
      args.add(typeName);
      args.add(minArgument);
      args.add(maxArgument);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minExclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minExclusiveValid4(String typeName, String minArgument, String maxArgument) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00146","minExclusive-valid.4");
      List args = new ArrayList();
      args.add(typeName);
      args.add(minArgument);
      args.add(maxArgument);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minInclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minInclusiveValid1(String typeName, String minValue, String baseMinValue) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00147","minInclusive-valid.1");
      List args = new ArrayList();
      args.add(typeName);
      args.add(minValue);
      args.add(baseMinValue);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minInclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minInclusiveValid2(String typeName, String minValue, String baseMaxValue) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00148","minInclusive-valid.2");
      List args = new ArrayList();
      args.add(typeName);
      args.add(minValue);
      args.add(baseMaxValue);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minInclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minInclusiveValid3(String typeName, String minValue, String maxValue) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00149","minInclusive-valid.3");
      List args = new ArrayList();
      args.add(typeName);
      args.add(minValue);
      args.add(maxValue);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'minInclusive-valid' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint minInclusiveValid4(String typeName, String minValue, String maxValue) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00150","minInclusive-valid.4");
      List args = new ArrayList();
      args.add(typeName);
      args.add(minValue);
      args.add(maxValue);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-st-restricts' listed in Appendix C of the 
    * XML Schema 1.0 Structures W3C Recommendation. 
    */
   public static SchemaComponentConstraint unionFacetRestriction(String facet, String unionType) {
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00151","cos-st-restricts.3.2");
      List args = new ArrayList();
      args.add(facet);
      args.add(unionType);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Schema validation
    * 
    */
   public static SchemaComponentConstraint duplicateComponent(String component) {
      // Null rule reference; component fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00152",null);
      List args = new ArrayList();
      args.add(component);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Schema validation
    * 
    */
   public static SchemaComponentConstraint groupCyclic(String component) {
      // Null rule reference; component fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00153",null);
      List args = new ArrayList();
      args.add(component);
      e.m_arguments = args.toArray();
      return e;
   }
	
   /* Makes use of rule 'c-selector-ok' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation. 
    */	
   public static SchemaComponentConstraint selectorValueOk(String data) {
      // data fills {0}, the selector XPath as written.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00154","c-selector-ok.2");
      List args = new ArrayList();
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'c-fields-ok' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint fieldsValueOk(String data) {
      // data fills {0}, the field XPath as written.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00155", "c-fields-ok.2");
      List args = new ArrayList();
      args.add(data);
      e.m_arguments = args.toArray();
      return e;
   }
		
   /* Schema validation
    *
    */
   public static SchemaComponentConstraint identityConstraintNoSelector(String name1, String name2) {
      // name1 fills {0}, the kind of constraint; name2 fills {1}, its name.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00156", "c-props-correct.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
	
   /* Schema validation
    *
    */
   public static SchemaComponentConstraint identityConstraintHasSelector(String name1, String name2) {
      // name1 fills {0}, the kind of constraint; name2 fills {1}, its name.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00157", "c-props.correct.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
	
   /* Schema validation
    *
    */
   public static SchemaComponentConstraint identityConstraintNoFields(String name1, String name2) {
      // name1 fills {0}, the kind of constraint; name2 fills {1}, its name.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00158", "c-props.correct.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
	
   /* Makes use of rule 'mg-props-correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint minOccursInvalid(String data, String name1) {
      // data fills {0}, the rejected minOccurs text; name1 fills {1}, its owner.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00159","mg-props-correct.1");
      List args = new ArrayList();
      args.add(data);
      args.add(name1);
      e.m_arguments = args.toArray();
      return e;
   }
		
   /* Makes use of rule 'mg-props-correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint maxOccursInvalid(String data, String name1) {
      // data fills {0}, the rejected maxOccurs text; name1 fills {1}, its owner.
      SchemaComponentConstraint e = new SchemaComponentConstraint("validation-cos-00160", "mg-props-correct.1");
      List args = new ArrayList();
      args.add(data);
      args.add(name1);
      e.m_arguments = args.toArray();
      return e;
   }
	
   /* Makes use of rule 'st-props-correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint simpleTypeNameInvalid(String name) {
      // name fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00161", "st-props-correct.1");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }
		
   /* Makes use of rule 'st-props-correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint simpleTypeAlreadyRestricted(String name) {
      // name fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00162", "st-props-correct");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }
	
   /* Makes use of rule 'cos-st-restricts' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint listItemTypeList(String name1, String name2) {
      // name1 fills {0}, the item type; name2 fills {1}, where it is used.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00163", "cos-st-restricts.2.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }
				
   /* Makes use of rule 'cos-st-restricts' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint listDerivationInvalid(String name1, String name2) {
      // name1 fills {0}, the facet; name2 fills {1}, the list type.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00164", "cos-st-restricts.2.2");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'w-props-correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint wildcardNamespaceInvalid(String uri) {
      // uri fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00165", "w-props-correct.1");
      List args = new ArrayList();
      args.add(uri);
      e.m_arguments = args.toArray();
      return e;
   }
   
   /* Makes use of rule 'e-props-correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint elementNameInvalid(String name) {
      // name fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00166", "e-props-correct.1");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'e-props-correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint substitutionGroupInvalid(String substitutionGroup) {
      // substitutionGroup fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00167", "e-props-correct.1");
      List args = new ArrayList();
      args.add(substitutionGroup);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'e-props-correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint substitutionGroupUnresolved(String substitutionGroup) {
      SchemaComponentConstraint e = 
         new SchemaComponentConstraint ("validation-cos-00168", "e-props-correct.1");
      // substitutionGroup fills {0}.
      List args = new ArrayList();
      args.add(substitutionGroup);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'e-props-correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint elementDefaultInvalid(String name, String defaultVal, String fixed) {
      // name fills {0}, defaultVal fills {1} and fixed fills {2}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00169", "e-props-correct.1");
      List args = new ArrayList();
      args.add(name);
      args.add(defaultVal);
      args.add(fixed);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'ag-props.correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint attributeGroupNameInvalid(String name) {
      // name fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00170", "ag-props.correct.1");
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'ag-props.correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint attributeGroupRefInvalid(String ref) {
      // ref fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00171", "ag-props.correct.1");
      List args = new ArrayList();
      args.add(ref);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-st-restricts' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint simpleTypeDerivationComplex(String simpleType, String complexType) {
      // simpleType fills {0} and complexType fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00172", "cos-st-restricts.1.1");
      List args = new ArrayList();
      args.add(simpleType);
      args.add(complexType);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Not tied to a rule listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint groupNameInvalid(String name) {
      // Null rule reference; name fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00173", null);
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Not tied to a rule listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint groupRefInvalid(String ref) {
      // Null rule reference; ref fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00174", null);
      List args = new ArrayList();
      args.add(ref);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Not tied to a rule listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint groupExists(String name) {
      // Null rule reference; name fills {0}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00175", null);
      List args = new ArrayList();
      args.add(name);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'cos-elements-consistent' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint elementsInconsistent(String name1, String name2, String name3) {
      // name1 fills {0}, the element; name2 and name3 fill {1} and {2}, the two types that clash.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00176", "cos-elements-consistent");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint restrictionAttributeRequired(String name1, String name2, String name3) {
      // {0} is the attribute, {1} the derived type, and {2} the base type.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00177", "derivation-ok-restriction.2.1.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint restrictionAttributeDerivationInvalid(String name1, String name2, String name3, String name4, String name5) {
      // {0} is the attribute, {1} the derived type and {2} the base type; {3} and {4} are the
      // derived and base attribute types.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00178", "derivation-ok-restriction.2.1.2");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      args.add(name4);
      args.add(name5);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint attributeNotFound(String name1, String name2, String name3) {
      // The three names fill {0} to {2}: the attribute, the derived type and the base type.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00179", "derivation-ok-restriction.2.2");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint attributeDefaultMismatch(String name1, String name2, String name3, String name4, String name5) {
      // The fixed values come first in {0} and {1}, but the text prints them last, after the names
      // in {2} to {4}. ("1", "2", "a", "D", "B") prints: [a] is illegally derived in [D] from [B].
      // Fixed value [1] does not match [2] in base type.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00180", "derivation-ok-restriction.2.1.3");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      args.add(name4);
      args.add(name5);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint baseWildcardMissing(String name1, String name2) {
      // name1 fills {0} and name2 fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00181", "derivation-ok-restriction.4.1");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'derivation-ok-restriction' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint attributeWildcardSuperset(String name1, String name2) {
      // name1 fills {0} and name2 fills {1}.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00182", "derivation-ok-restriction.4.2");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'e-props-correct' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint substitutionDerivationInvalid(String name1, String name2, String name3, String name4) {
      // {0} is the derived type, {1} its element, {2} the base type, and {3} the substitutable
      // element.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00183", "e-props-correct.3");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      args.add(name4);
      e.m_arguments = args.toArray();
      return e;
   }

   /* Makes use of rule 'rcase-RecurseLax' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint recurseLaxDerivedExtra(String name1, String name2, String name3) {
      // {0} is the derived choice, {1} the base choice, and {2} the unmapped particle.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00184", "rcase-RecurseLax.2");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'rcase-RecurseLax' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint recurseLaxBaseExtra(String name1, String name2, String name3) {
      // Here {0} is the base choice and {1} the derived choice, the reverse of
      // recurseLaxDerivedExtra; {2} is the unmapped particle.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00185", "rcase-RecurseLax.2");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /* Makes use of rule 'cos-particle-extend' listed in Appendix C of the XML Schema 1.0 Structures W3C Recommendation.
    */
   public static SchemaComponentConstraint illegalExtension(String name1, String name2, String name3, String name4) {
      // name1 to name4 fill {0} to {3} in the order added.
      SchemaComponentConstraint e = new SchemaComponentConstraint ("validation-cos-00186", "cos-particle-extend");
      List args = new ArrayList();
      args.add(name1);
      args.add(name2);
      args.add(name3);
      args.add(name4);
      e.m_arguments = args.toArray();
      return e;
   }
    
   /**
    * Returns the arguments
    *
    * @return the arguments
    */
   public Object[] getArguments()
   {
      // This returns the stored array itself, not a copy, so changes a caller makes are seen by
      // anything that formats this exception later. The factories never leave it null. An instance
      // built directly through a constructor holds null until setArguments is called.
      return m_arguments;
   }
    
   /**
    * Returns <code>true</code> if this <code>Message</code>
    * is internationalizable.
    * Returns <code>false</code> if this <code>Message</code>
    * is not internationalizable (and should never be).
    *
    * @return <code>true</code> if this <code>Message</code>
    *         is internationalizable.
    *         Returns <code>false</code> if this <code>Message</code>
    *         is not internationalizable.
    */
   public boolean isInternationalizable()
   {
      // An unknown code counts as internationalizable rather than failing. Only registered codes
      // defer to their LocaleMessages entry.
      if (m_codeMap.get(m_errorCode) == null) {
         return true;
      }
      // This looks up the same key again. The map is never written after class initialization, so
      // it returns the entry checked above.
      return m_codeMap.get(m_errorCode).isInternationalizable();
   }

   /**
    * Returns <b>true</b> if this error message is user facing.
    * A non-user facing error message should not be displayed to end-users
    * as some detailed information for debugging.
    *
    * @return indication of whether this error message is for end-users
    */
   public boolean isUserFacing() 
   {
      // The inherited switch is checked first, so it overrides even codes registered as user
      // facing.
      if (userFacingHasBeenDisabled()) {
         return false;
      }

      // Unknown codes default to user facing, the same default that isInternationalizable uses.
      if (m_codeMap.get(m_errorCode) == null) {
         return true;
      }
      return m_codeMap.get(m_errorCode).isUserFacing();
   }

   /**
    * Gets the unformatted message.
    * @param locale the locale to get message for
    * @return Returns with the substitution arguments not filled in.
    */
   public String getUnformatedMessage(String locale) {
      // An unknown code gives a diagnostic text that contains the code instead of null, so callers
      // can always print the result. Placeholders in the returned text are never filled in here.
      if (m_codeMap.get(m_errorCode) == null) {
         return("!!! No Message found for error code: " + m_errorCode + ". (tlerror.jar may be out of sync)");
      } else {
         // The locale string is passed through unchanged. The entries above register text only
         // under "en_us".
         return m_codeMap.get(m_errorCode).getMessage(locale);
      }
   }

   /**
    * Sets the arguments.
    *
    * @param arguments - the new arguments.
    */
   public void setArguments(Object[] arguments)
   {
      // The caller's array is stored as is, without a copy. Null is accepted, and getArguments
      // then returns it.
      m_arguments = arguments;
   }

   /** String substitution arguments. */
   private Object[] m_arguments;
    
   /**
    * Creates a new Message instance.
    */
   public SchemaComponentConstraint(String code, String ref)
   {
      // ref is the rule reference, or null for messages not tied to a rule. The arguments start as
      // null; the factories set them right after construction.
      super(code, ref);
   }

   /*
    * Creates a new Message instance.
    */
   public SchemaComponentConstraint(String code, String ref, Throwable cause)
   {
      // nsSubsetInvalid, recurseAsIfGroup, recurseValid and recurseLaxMapping use this constructor
      // to wrap the failure found while checking a nested derivation, so the cause chain is kept.
      super(code, ref, cause);
   }
}
