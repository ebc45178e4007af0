package com.drabenix.validation.model.particle;

import com.drabenix.error.TLException;
import com.drabenix.error.ValidationException;
import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.CharString;
import com.drabenix.util.CharacterClasses;
import com.drabenix.util.xml.QName;
import com.drabenix.util.xml.QNameTable;
import com.drabenix.validation.Element;
import com.drabenix.validation.SampleParameters;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.SubstitutionGroup;
import com.drabenix.validation.ValidationContext;
import com.drabenix.validation.exception.SchemaComponentConstraint;
import com.drabenix.validation.facets.simple.XSDInt;
import com.drabenix.validation.model.ParticleCompiler;
import com.drabenix.xml.io.OutputSequence;

import java.util.Collection;
import java.util.Iterator;

/**
    The Particle class is the base class of all particles.
*/

public abstract class Particle
    implements Cloneable {

    /** Particle state that indicates that a particle is optional. */
    public static final CharString OPTIONAL = new CharString("optional");

    /** Particle state that indicates that a particle is prohibited. */
    public static final CharString PROHIBITED = new CharString("prohibited");

    /** Particle state that indicates that a particle is required. */
    public static final CharString REQUIRED = new CharString("required");

    /** If maxOccurs = unbounded, then maxOccurs = Integer.MAX_VALUE. */
    public static final String UNBOUNDED = "unbounded";

    /** The minimum occurrence of the particle. */
    protected int m_minimum;

    /** The maximum occurrence of the particle. */
    protected int m_maximum;

    /** Whether this particle is nullable. */
    private boolean m_isNullable;

    /** Set of positions at which this particle could appear in an instance document. */
    protected BitVector m_firstPosition;

    /** Set of positions after which this particle could appear in an instance document. */
    protected BitVector m_lastPosition;

    /** Whether this particle was resolved. */
    protected boolean m_isResolved;

    /** Reserved occurrence number interpreted as infinity. */
    protected static final int INFINITY = Integer.MAX_VALUE;

    /** Low side of the range reserved to represent large numbers. */
    protected static final int INF_THRESHOLD = 4096;

    /** Constructor. */
    protected Particle() {

        // A particle defaults to exactly one occurrence, matching the schema defaults minOccurs =
        // 1 and maxOccurs = 1.
        m_minimum = 1;
        m_maximum = 1;
        m_isNullable = false;
        m_firstPosition = null;
        m_lastPosition = null;

    } // end of Particle()

    /** Initializes the minimum and maximum values of this particle.
        @param particle the particle that determines the values.
        Throws: AssertionError If particle is null. */
    protected Particle(Particle particle) {

        assert particle != null : "Particle(): particle is null.";

        // Only the occurrence range and nullability are taken from the source particle. The
        // position vectors are left null until compile() allocates them.
        m_minimum = particle.m_minimum;
        m_maximum = particle.m_maximum;
        m_isNullable = particle.m_isNullable;
        m_firstPosition = null;
        m_lastPosition = null;

    } // end of Particle(Particle)

    /** Samples this particle.
        @param output the buffer that receives the sample.
        @param parameters the particle parameters that determine
        the operation this method performs.

        Throws: TLException when an error occurs during the operation of this method. */
    public void sample(OutputSequence output,
                       SampleParameters parameters)
        throws TLException {
    } // end of sample(OutputSequence, SampleParameters)

    /**
     * Returns whether this particle is ignorable, ie, its maxOccurs == 0.
     */
    public final boolean isIgnorable() {
        // A particle with maximum 0 can never occur, whatever its minimum.
        return m_maximum == 0;
    } // end of isIgnorable()

    /** Returns whether this particle is consistent with the specified particle.
        @param particle a particle.

        @return whether this particle is consistent with the specified particle.

        Throws: AssertionError If particle is null. */
    public boolean isConsistentWith(Particle particle) {

        assert particle != null : "Particle::isConsistentWith(): particle is null.";

        // Two particles are consistent only when their ranges and particle classes match. Their
        // content is not compared.
        return m_minimum == particle.m_minimum &&
                m_maximum == particle.m_maximum &&
                getClassId() == particle.getClassId();

    } // end of isConsistentWith(Particle)

    /** Returns whether input interpreted under the constraints of this particle
        could represent an empty element. */
    public boolean isEmpty() {
        return false;
    }

    /** Returns whether input interpreted under the constraints of this particle
        could start with the specified element.
        @param element element to test */
    public boolean startsWith(Element element) {
        return false;
    }

    /** Returns whether this particle contains an <code>all</code> particle.
    */
    public boolean containsAllParticle() {
        return false;
    }

    /** Returns a unique value that identifies the class of this particle processor. */
    public abstract int getClassId();

    /** Sets the minimum occurrence of this particle.
        @param minimum the minimum occurrence. */
    public final void setMinimum(int minimum) {
        m_minimum = minimum;
    } // end of setMinimum(int)

    /** Sets the maximum occurrence of this particle.
        @param maximum the maximum occurrence. */
    public final void setMaximum(int maximum) {
        m_maximum = maximum;
    } // end of setMaximum(int)

    /** Sets the lower bound of the occurrence range of this particle.
        @param minOccurrence the minimum occurrence.

        @return whether the specified minimum occurrence is valid. */
    public final boolean setMinimum(CharSequence minOccurrence) {

        if(minOccurrence != null) {

            // Whitespace around the number is accepted; for example, "  5 " is read as 5.
            CharSequence seq = trim(minOccurrence);

            try {

                m_minimum = XSDInt.parseInt(seq);
            }
            catch(NumberFormatException exc) {
                // On a parse failure the previous minimum is kept and the result is false.
                return false;
            }
        }

        // A null argument leaves the minimum unchanged. Only its sign is checked then.
        return m_minimum >= 0;

    } // end of setMinimum(CharSequence)

    /** Sets the upper bound of the occurrence range of this particle.
        @param maxOccurrence the maximum occurrence.

        @return whether the specified maximum occurrence is valid. */
    public final boolean setMaximum(CharSequence maxOccurrence) {

        if(maxOccurrence != null) {

            CharSequence seq = trim(maxOccurrence);

            // The keyword is compared after trimming, so " unbounded " also maps to INFINITY.
            if(seq.equals(UNBOUNDED)) m_maximum = Particle.INFINITY;

            else {

                try {

                    m_maximum = XSDInt.parseInt(seq);
                }
                catch(NumberFormatException exc) {
                    // On a parse failure the previous maximum is kept and the result is false.
                    return false;
                }
            }
        }

        // A negative maximum is reported as invalid, but it stays stored.
        return m_maximum >= 0;

    } // end of setMaximum(CharSequence)

    /** Returns the minimum occurrence of this particle.
        @return the minimum occurrence of this particle. */
    public final int getMinimum() {
        return m_minimum;
    } // end of getMinimum()

    /** Returns the maximum occurrence of this particle.
        @return the maximum occurrence of this particle. */
    public final int getMaximum() {
        return m_maximum;
    } // end of getMaximum()

    /** Sets the minimum and maximum occurrences based on the value of the specified string.
        @param optionality one of the following values: "optional," "prohibited," or
        "required."
    */
    public void setOptionality(CharArrayReference optionality) {

        // A missing optionality value is treated like "optional", giving the range 0..1.
        if(optionality == null || OPTIONAL.equals(optionality)) {

            m_minimum = 0;
            m_maximum = 1;
        }
        else if(PROHIBITED.equals(optionality)) {

            m_minimum = 0;
            m_maximum = 0;
        }
        else if(REQUIRED.equals(optionality)) {

            m_minimum = 1;
            m_maximum = 1;
        }
    } // end of setOptionality(CharArrayReference)

    /** Returns an element named group resolved particle that is functionally
        equivalent to this particle.
        @param validationContext the current validation context.
        @param namedGroupResolver an object that keeps track of resolved named groups.
        @param substitutionGroupResolver an array of elements in a substitution group.
        @param visitedGroups the set of outstanding model groups.

        @return an element named group resolved particle that is functionally
        equivalent to this particle.

        @exception ValidationException when an error occurs during the evaluation. */
    public Particle resolve(ValidationContext validationContext,
                            NamedParticleResolver namedGroupResolver,
                            SubstitutionGroup substitutionGroupResolver,
                            BitVector visitedGroups)
        throws ValidationException {
        // By default a particle has no references to resolve and stands for itself.
        return this;
    }

    /**
    * Returns whether is allowed to be empty.
    */
    public final boolean isNullable() {
        return m_isNullable;
    } // end of isNullable()

    /** Returns how many particles this particle counts. */
    public int getStateCount() {
        return 0;
    } // end of getStateCount()

    /** Sets the particle index.
        @param compiler the compilation context. */
    public void compile(ParticleCompiler compiler) {

        // nullability determination:

        m_isNullable = calculateNullability();

        // set the position vectors:
        int nb = compiler.getStateCount();
        // Nullability is calculated first. Both position vectors are then sized to the compiler's
        // state count and start empty.
        m_firstPosition = new BitVector(nb);
        m_lastPosition = new BitVector(nb);

    } // end of compile(ParticleCompiler)

    /** Returns whether this particle can represent the null string. */
    public abstract boolean calculateNullability();

    /** Returns a vector that is the set of positions at which this particle could
        appear in an instance document. */
    public final BitVector getFirstPosition() {
        return m_firstPosition;
    } // end of getFirstPosition()

    /** Returns a vector that is the set of positions after which this particle could
        appear in an instance document. */
    public final BitVector getLastPosition() {
        return m_lastPosition;
    } // end of getLastPosition()

    /** Returns a particle that is a copy of this particle. */
    public abstract Particle copy();

    /** Verifies that the occurrence range of this particle is valid and reports
        an error to the validation context otherwise. */
    public void verify(ValidationContext validationContext)
        throws ValidationException {

       // The range 0..0 is exempt from these checks because it marks a prohibited particle.
       if (m_minimum != 0 || m_maximum != 0) {

            // For example, minOccurs 3 with maxOccurs 2 is reported here. An unbounded maximum
            // (Integer.MAX_VALUE) never triggers this check.
            if (m_minimum > m_maximum) {
                validationContext.error(
                    SchemaComponentConstraint.particleMinGreaterThanMax(toString(),
                                                                        getMinimumAsString(),
                                                                        getMaximumAsString()));
            }
            else if (m_maximum < 1) {
                // Reached only when the minimum does not exceed a maximum below 1, for example a
                // negative range.
                validationContext.error(
                    SchemaComponentConstraint.particleInvalidMax(toString(),
                                                                 getMaximumAsString()));
            }
        }
        
    } // end of verify(ValidationContext)

    /** Validate this particle as restricted by the specified particle.
        @param validationContext current validation context.
        @param restrictingParticle the particle that restricts this particle.
        @param schemaComponent the component that caused this operation.

        @exception ValidationException when an error occured during schema processing. */
    public abstract void validateRestriction(ValidationContext validationContext,
                                             Particle restrictingParticle,
                                             SchemaComponent schemaComponent)
        throws ValidationException;

    /** Returns the effective total maxima of this particle. */
    public abstract int getEffectiveTotalMaximum();

    /** Returns the effective total minima of this particle. */
    public abstract int getEffectiveTotalMinimum();

    /** Returns an array that contains this particle and all its children. */
    public abstract Particle[] getParticles();

    /** Returns an iterator over a contiguous sequence of this particle and its
        children. */
    public abstract Iterator<Particle> iterator();

    /** Returns a value that describes the processing model of this particle. */
    public int getProcessingModel() {
        return 0;
    }

    /** Returns the element associated with this particle. */
    public Element getElement() {
        return null;
    }

    /** Returns whether this particle, decorated with a particle state, matches the
        specified element name.
        @param name an element name.
        @param particleState the particle state that decorates this particle.

	@return whether this particle, decorated with a particle state, matches the
        specified element name. */
    public abstract boolean matches(QName name, ParticleState particleState);

    /** Returns whether this particle is completed. */
    public boolean isComplete(ParticleState state) {
        // A particle counts as complete once it has occurred at least its minimum number of times.
        // For example, a minimum of 2 requires two occurrences.
        return state.m_occurrences >= m_minimum;
    } // end of isComplete(ParticleState)

   /** Determines whether this particle specifies consistent element declarations and
        reports an error to the validation context for each name whose global and
        local declarations have different base types.
        @param validationContext the current validation context.
    */

    public final void testConsistency(ValidationContext validationContext)
        throws ValidationException {

        // gather the element declarations:

        BitVector globalDeclarations = new BitVector();

        // The first vector collects the global declaration positions. These are indices into the
        // validation context's name table, as used by the loop below. The second vector is only
        // scratch space.
        profile(globalDeclarations, new BitVector());

        QNameTable qNames = validationContext.getNameTable();
        BitVector.Iterator iterator = globalDeclarations.iterator();

        for(int pos = iterator.next(); pos >= 0; pos = iterator.next()) {

            QName name = qNames.get(pos);
            // A null scope looks up the global declaration. The global element found is then used
            // as the scope for looking up the local one.
            Element global = find(name, null);
            Element local = find(name, global);

            // Base types are compared by reference below, so both declarations must already be
            // resolved.
            assert (global == null || global.isResolved()) &&
                (local == null || local.isResolved()) :
                "Particle::testConsistency(): particles are not fully resolved.";

            // A name declared only globally or only locally has nothing to compare against and is
            // skipped.
            if(local != null && global != null) {

                if(global.getBase() != local.getBase())
                    validationContext.error(
                        SchemaComponentConstraint.elementsInconsistent(name.toString(),
                                                                       global.getBase().toString(),
                                                                       local.getBase().toString()));

            } // end of if
        }

    } // end of testConsistency()

    /** Collects the elements of this particle that match the specified name.
        @param elementList a collection to track elements that match the specified name.
        @param qName an element name.
        @param caller a schema component.
    */

    public abstract boolean find(Collection<Element> elementList,
                                 QName qName,
                                 SchemaComponent caller);

    // implementation-specific methods:

    public abstract int toXML(QNameTable names,
                              OutputSequence xmlOutput,
                              int level,
                              int position,
                              int aggregateLength)
        throws TLException;

    /** Profile the particle with respect to local or global element declarations.
        @param localPositions filled with positions that are relative to this particle.
        @param internalPositions positions at which the content of an internal element
        could be in an instance document. */
    protected abstract void profile(BitVector localPositions,
                                    BitVector internalPositions);

    /** Returns the element that bears the specified name and occurs in the specified scope.
        @param name the element name.
        @param scope the scope in which the search takes place.

        @return the element that bears the specified name and occurs in the specified scope. */
    protected abstract Element find(QName name,
                                    Element scope);

    /** Returns the minimum occurrence of this particle after it was converted to a string.
        @return the minimum occurrence of this particle after it was converted to a string. */
    private String getMinimumAsString() {
        return String.valueOf(m_minimum);
    } // end of getMinimumAsString()

    /** Returns the maximum occurrence of this particle after it was converted to a string.
        @return the maximum occurrence of this particle after it was converted to a string. */
    private String getMaximumAsString() {
        // Integer.MAX_VALUE is printed as "unbounded" so that error messages show the schema
        // keyword.
        return m_maximum != Integer.MAX_VALUE ? String.valueOf(m_maximum) : UNBOUNDED;
    } // end of getMaximumAsString()

    /**
        Returns a new CharSequence, derived from the specified CharSequence by
        removing leading and trailing white space characters.
        @param toTrim the CharSequence to trim.
        @return a CharSequence that results from the trimming of the
        specified CharSequence.
    */
    private static CharSequence trim(CharSequence toTrim) {

        // Returns the argument itself when there is nothing to trim. For example, "5" is returned
        // unchanged, while " 5" becomes a subsequence covering "5". An all-whitespace input gives
        // an empty sequence.
        assert toTrim != null : "Particle::trim(): charSequence is null.";

        int left = 0;
        int right = toTrim.length();

        while(left < right && CharacterClasses.isWhitespace(toTrim.charAt(left))) left++;

        while(right > left && CharacterClasses.isWhitespace(toTrim.charAt(right-1))) right--;

        if(left <= 0 && right >= toTrim.length()) return toTrim;

        return toTrim.subSequence(left, right);

    } // end of trim(CharSequence)

} // end of class Particle
