package com.drabenix.validation.model;

import com.drabenix.util.BitVector;
import com.drabenix.util.CharArrayReference;
import com.drabenix.util.xml.QName;
import com.drabenix.validation.ContentModelState;
import com.drabenix.validation.Element;
import com.drabenix.validation.SchemaComponent;
import com.drabenix.validation.WildcardModel;

import java.util.Collection;

/**
 * A Deterministic Finite State Automata.
 */
public class DFA
{

    /** The starting state. */
    public static final int START = 0;

    /** The error state. */
    public static final int ERROR = -1;

    /** Transition table. */
    private int[][] m_transitions;

    /** Accepting states. */
    private final BitVector m_accepting;

    /** The alphabet size. */
    private final int m_alphabetSize;

    /** The number of leading wildcard columns in each transition row. */
    private final int m_offset;

    /** The lowest qualifed name code. */
    private int m_lowest;

    /** The set of wildcard models. */
    private final WildcardModel[] m_wildcard;

    /** Element mapping. */
    private Element[] m_elements;

    /**
     * Construct an empty DFA.
     *
     * @param states The number of states.
     * @param alphabetSize The alphabet size.
     * @param lowest The lowest qualified name code.
     * @param wildcard Expanded wildcard array - may be <code>null</code>
     */
    public DFA(int states, int alphabetSize, int lowest, WildcardModel[] wildcard)
    {
        // Each transition row holds m_offset wildcard columns, then one column per element id
        // starting at m_lowest. With m_lowest 10 and two wildcards, id 13 maps to column 5.
        m_alphabetSize = alphabetSize;
        m_wildcard     = wildcard;
        m_lowest       = lowest;
        m_offset       = m_wildcard == null ? 0 : m_wildcard.length;

        m_accepting = new BitVector(states);
        // Element slots cover ids from m_lowest up to, but not including, alphabetSize.
        m_elements = new Element[alphabetSize - m_lowest];
        m_transitions = new int[states][alphabetSize - m_lowest + m_offset];
        // Every transition starts as ERROR, so any transition that is never added rejects its
        // event.
        for (int i = 0; i < states; i++)
            for (int j = 0; j < m_transitions[i].length; j++)
                m_transitions[i][j] = ERROR;

    } // DFA(int, int, int, WildcardModel[])

    /**
     * Find potential element declarations that match qname - and fill out
     * flags for Simple-Strict wildcards and lax wildcards.
     *
     * @param result Receives the potential element declarations and wildcards.
     * @param qname The element qname.
     * @param schemaComponent The current content.
     *
     * @return True if any potential declaration was added to <code>result</code>.
     */
    public final boolean find(
        Collection<Element> result,
        QName               qname,
        SchemaComponent       schemaComponent )
    {
        assert result != null
            : "DFA::find(): result is null.";

        boolean found = false;
        for (int i = 0; i < m_elements.length; i++) {
            Element element = m_elements[i];
            if (element.matches(qname, schemaComponent)) {
                result.add(element);
                found = true;
            }
        }

        return found;

    } // find(Collection, QName, SchemaComponent)

    /**
     * Add a new transition between <code>fromState</code> and
     * <code>toState</code> and the given event.
     *
     * @param fromState Transition from this state.
     * @param event The event.
     * @param toState Transition to this state.
     */
    public void add(int fromState, int event, int toState)
    {
        // Rows already hold ERROR, so an ERROR transition on an event below m_lowest is not
        // written.
        if (toState != ERROR || event >= m_lowest) {
            // Grows the table so both the source and the target state have a row.
            ensureCapacity(fromState <= toState ? toState : fromState);
            m_transitions[fromState][event - m_lowest + m_offset] = toState;
        }

    } // add(int, int, int)

    /**
     * Add a new wildcard transition between <code>fromState</code> and, using
     * the wildcard index, <code>toState</code>.
     *
     * @param fromState Transition from this state.
     * @param transitionIndex The transition index.
     * @param toState Transition to this state.
     */
    public void addWildcard(int fromState, int transitionIndex, int toState)
    {
        ensureCapacity(fromState <= toState ? toState : fromState);
        // transitionIndex is a raw column, so it must lie within the leading m_offset wildcard
        // columns.
        m_transitions[fromState][transitionIndex] = toState;

    } // addWildcard(int, int, int)

    /**
     * Add <code>state</code> to the accepting state set.
     *
     * @param state The accepting state.
     */
    public void addAccepting(int state)
    {
        m_accepting.set(state);

    } // addAccepting(int)

    /**
     * Advances <code>stateContext</code> on the given element name, falling
     * back to the wildcard transitions if there is no direct transition.
     *
     * @param stateContext The state context.
     * @param name The element name.
     */
    public void accepts(State stateContext, QName name)
    {
        // ERROR is absorbing: once a state context reaches it, no later event moves it.
        if (stateContext.getState() != ERROR) {
            int index = name.getUniqueId();
            // Ids at or above the alphabet size have no element column and go straight to the
            // wildcards.
            if (index < m_alphabetSize) {
                index = (index - m_lowest) + m_offset;
                int[] row = m_transitions[stateContext.m_state];
                // An id below m_lowest gives an index below m_offset, which is treated as no transition.
                int to = (index >= m_offset && index < row.length 
                    ? m_transitions[stateContext.m_state][index]
                    : ERROR);
                // With no direct transition, the wildcards are tried before failing.
                if (to == ERROR) {
                    wildcard(stateContext, name);
                }
                else {
                    stateContext.m_state = to;
                    stateContext.m_inScopeElement = m_elements[index - m_offset];
                    stateContext.m_processingModel = 0;
                }
            }
            else {
                wildcard(stateContext, name);
            }
        }

    } // accepts(State, QName)

    /**
     * Returns <code>true</code> if <code>stateContext</code> is in an 
     * accepting state.
     *
     * @param stateContext The state context.
     *
     * @return <code>true</code> if <code>stateContext</code> is in an 
     * accepting state.
     */
    public final boolean isAcceptingState(State stateContext)
    {
        // Checking ERROR first avoids testing bit -1.
        return (stateContext.getState() != ERROR) &&
                m_accepting.test(stateContext.getState());

    } // isAcceptingState(State)
    
    /**
     * Add a particle mapping.
     * 
     * @param element The element.
     */
    public void addElementMapping(Element element)
    {
        assert element != null
            : "DFA::addElementMapping(): element is null.";
        assert element.getName() != null
            : "DFA::addElementMapping(): name is null.";
        
        // The index must fall within the element range given to the constructor.
        int index = element.getName().getUniqueId() - m_lowest;        
        assert index >= 0  && index < m_elements.length
            : "DFA::addElementMapping(): name not unique.";
        m_elements[index] = element;
        
    } // addElementMapping(Element)
            
   /**
    * Returns <code>true</code> if the given transition is legal. This method
    * is provided for testing purposes only.
    *
    * @param fromState The initial state.
    * @param event The event.
    * @param toState The final state.
    *
    * @return <code>true</code> if this is a valid transition.
    */
    protected final boolean isLegalTransition(int fromState, int event, int toState)
    {
        return (m_transitions[fromState][event - m_lowest + m_offset] == toState);

    } // isLegalTransition(int, int, int)

    /**
     * Private wildcard model selection.
     *
     * @param stateContext The state context.
     * @param name The qualified name.
     */
    private void wildcard(State stateContext, QName name)
    {
        if (stateContext.getState() != ERROR) {

            int[] row = m_transitions[stateContext.getState()];
            CharArrayReference namespaceURI = name.getNamespaceURI();
            // Set to ERROR first, so the state stays there if no wildcard matches.
            stateContext.m_state = ERROR;

            // Wildcard columns are tried in order, and the first one with a transition whose
            // namespace set contains the URI wins.
            for (int i = 0; i < m_offset; i++) {
                if (row[i] != ERROR &&
                    m_wildcard[i].containsURI(namespaceURI)) {
                    stateContext.m_state = row[i];
                    // The state takes the wildcard's processing model. No declaration is in scope,
                    // so the matched child is handled under that model.
                    stateContext.m_processingModel = m_wildcard[i].getProcessingModel();
                    stateContext.m_inScopeElement = null;
                    return;
                }
            }
        }

    } // wildcard(State, QName)

    /**
     * Ensure capacity.
     *
     * @param state The state that references the new row (if needed).
     */
    private void ensureCapacity(int state)
    {
        if (state >= m_transitions.length) {
            int columns = m_alphabetSize - m_lowest + m_offset;
            int[][] oldTransitions = m_transitions;
            int[][] newTransitions = new int[state+1][];

            // Existing rows are carried over by reference. Only the added rows are newly allocated
            // and filled with ERROR.
            System.arraycopy(oldTransitions, 0, newTransitions, 0, oldTransitions.length);
            for (int i = oldTransitions.length; i < newTransitions.length; i++) {
                newTransitions[i] = new int[columns];
                for (int j = 0; j < newTransitions[i].length; j++) {
                    newTransitions[i][j] = ERROR;
                }
            }

            m_transitions = newTransitions;
        }

    } // ensureCapacity(int)    

    /**
     * The DFA State.
     */
    static final class State implements ContentModelState
    {
    
        /** The current state. */
        private int m_state;
        
        /** The processing model. */
        private int m_processingModel;
        
        /** The current in-scope element. */
        private Element m_inScopeElement;
    
        /**
         * Starts with processing model 0 and no element in scope.
         */
        State(int intialState)
        {
            m_state = intialState;
            m_processingModel = 0;
            
        } // State(int)
    
        /**
         * Returns the processing model of this state.
         * 
         * @return the processing model of this state.
         */
        public final int getProcessingModel()
        {
            return m_processingModel;
        
        } // getProcessingModel()
    
        /**
         * Returns the current scope content (if any). 
         * 
         * @return the current scope content (if any).
         */
        public final Element getCurrentScope()
        {
            return m_inScopeElement;
        
        } // getCurrentScope()
        
        /**
         * Return the current state.
         * 
         * @return the current state.
         */
        public final int getState()
        {
            return m_state;
        }
                
    } // class State
    
} // class DFA
