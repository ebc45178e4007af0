/*
 * Holds one node of a singly linked list of match states, each tied to the KeyPatternState that
 * created it and reads its encoded int. The two flags record whether the node marks a selection
 * and whether it yields a key value. KeyPatternState.start and element build lists by passing the
 * current head as next. The list helpers walk, extend or copy nodes, and only m_next can be
 * changed after construction.
 */
package com.drabenix.validation.key;

class MatchState {
  
  private final KeyPatternState m_keyPatternState;
  
  private final boolean m_isSelection;
  
  private final boolean m_isKey;
  
  /**
   * The encoded state; its meaning is interpreted by the KeyPatternState.
   */
  private int m_state;
  
  /**
   * Next node in the list; null ends it.
   */
  private MatchState m_next;

  /**
   * Constructor for creating insensitive states.
   */
  MatchState(KeyPatternState parent, int state) {
    // Both flags are false here, so the state neither marks a selection nor yields a key.
    this(parent, false, false, state);
  }
 
  /**
   * Constructor for creating insensitive states with a next state.
   */
  MatchState(KeyPatternState parent, int state, MatchState next) {
    this(parent, false, false, state);
    m_next = next;
  }
 
  MatchState(KeyPatternState parent, boolean sensitive, boolean leaf, int state) {
    m_keyPatternState = parent;
    m_isSelection = sensitive;
    m_isKey = leaf;
    m_state = state;
  }
 
  MatchState(KeyPatternState parent, boolean sensitive, boolean leaf, int state, MatchState next) {
    m_keyPatternState = parent;
    m_isSelection = sensitive;
    m_isKey = leaf;
    m_state = state;
    m_next = next;
  }
 
  /**
   * A copy constructor without the linked list.
   */
  private MatchState(MatchState prototype) {
    m_keyPatternState = prototype.m_keyPatternState;
    m_isSelection = prototype.m_isSelection;
    m_isKey = prototype.m_isKey;
    m_state = prototype.m_state;
  }
 
  /**
   * A copy constructor with a new next state.
   */
  private MatchState(MatchState prototype, MatchState next) {
    m_keyPatternState = prototype.m_keyPatternState;
    m_isSelection = prototype.m_isSelection;
    m_isKey = prototype.m_isKey;
    m_state = prototype.m_state;
    m_next = next;
  }
 
  public final KeyPatternState getKeyPatternState() {
    return m_keyPatternState;
  }
 
  public final boolean isSelection() {
    return m_isSelection;
  }
 
  /**
   * Scans from this node to the end of the list and stops at the first node flagged as a
   * selection; a list with no such node gives false.
   */
  public final boolean isAnySelection() {
    boolean result = m_isSelection;
    MatchState next = m_next;
    while (!result && (next != null)) {
      result = next.m_isSelection;
      next = next.m_next;
    }
    return result;
  }
 
  public final boolean isKeySelection() {
    return m_isKey;
  }

  public final boolean isAttributeMatch() {
    // Tests the same bit that KeyPatternState copies from a field's attribute flag into the state.
    return (m_state & 0x40000000) != 0;
  }

  int getState() {
    return m_state;
  }
 
  MatchState next() {
    return m_next;
  }
 
  void setNext(MatchState next) {
    m_next = next;
  }
 
  /**
   * Walks to the last node and links the given list there, so the cost grows with the length of
   * this list; a null argument leaves the list unchanged.
   */
  void chain(MatchState next) {
    if (next == null) return;
    MatchState end = this;
    while (end.m_next != null) {
      end = end.next();
    }
    end.setNext(next);
  }
 
  /**
   * The copy has no next node, so it can be linked into another list without taking this node's
   * tail along.
   */
  MatchState copy() {
    return new MatchState(this);
  }
 
  MatchState copy(MatchState next) {
    return new MatchState(this, next);
  }
 
  @Override
  public String toString() {
    StringBuffer buffer = new StringBuffer();
    return buffer.toString();
  }
}
