package cydarex.ejipt._jms;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.jms.InvalidSelectorException;
import javax.jms.JMSException;
import javax.jms.Message;

final public class _Selector {

	/* the following code is the algorithm needed for parsing a
	 * message selector, using the styles of EBNF notation:
	 *
	 * selectorExp    : orExp ;
	 * orExp          : andExp
	 *                | orExp "OR" andExp ;
	 * andExp         : booleanExp
	 *                | andExp "AND" booleanExp ;
	 * booleanExp     : relationalExp
	 *                | "(" orExp ")"
	 *                | "NOT" atom
	 *                | "NOT" "(" orExp ")" ;
	 * relationalExp  : additiveExp
	 *                | relationalExp "=" booleanExp
	 *                | relationalExp "<" additiveExp
	 *                | relationalExp ">" additiveExp
	 *                | relationalExp "<=" additiveExp
	 *                | relationalExp ">=" additiveExp
	 *                | relationalExp "<>" booleanExp
	 *                | relationalExp "LIKE" atom
	 *                | relationalExp "NOT" "LIKE" atom
	 *                | atom "IS" NULL ;
	 * additiveExp    : multiplicativeExp
	 *                | additiveExp "+" multiplicativeExp
	 *                | additiveExp "-" multiplicativeExp ;
	 * multiplicativeExp : unaryExp
	 *                | multiplicativeExp "*" unaryExp
	 *                | multiplicativeExp "/" unaryExp ;
	 * unaryExp       : atom
	 *                | "(" additiveExp ")"
	 *                | "-" atom
	 *                | "-" "(" additiveExp ")" ;
	 * atom           : identifier
	 *                | number
	 *                | TRUE | FALSE | NULL
	 *                | "'" STRING_LITERAL "'" ;
	 *
	 *  list of reserved words:
	 *    AND, OR, NOT, BETWEEN, LIKE, IN, IS
	 */

	final static _Node _selectorExp		 = new _SelectorExp();
	final static _Node _orExp		 = new _OrExp();
	final static _Node _andExp		 = new _AndExp();
	final static _Node _booleanExp       = new _BooleanExp();
	final static _Node _relationalExp    = new _RelationalExp();
	final static _Node _additiveExp   	 = new _AdditiveExp();
	final static _Node _multiplicativeExp = new _MultiplicativeExp();
	final static _Node _unaryExp         = new _UnaryExp();
	final static _Node _atom             = new _Atom();

	static {
		// The _init calls run only after every node field above has been constructed, because each
		// path table refers to the other nodes, and a table built earlier would hold nulls.
		_selectorExp._init();
		_orExp._init();
		_andExp._init();
		_booleanExp._init();
		_relationalExp._init();
		_additiveExp._init();
		_multiplicativeExp._init();
		_unaryExp._init();
		_atom._init();
	}

	/* root node of _selector Parse Tree */
	private _Node _expTree;

	/** Creates a new _Selector from the selector expression.
	 */
	_Selector(String selector) throws InvalidSelectorException {
		// The whole selector must parse, and only whitespace may follow the cursor. A valid
		// prefix followed by leftover text is rejected as incomplete.
		_Selector._Cursor _selectCursor = new _Selector._Cursor(selector);
		try {
			/* create parse tree from selector Expression */
			_expTree = _selectorExp._parse( _selectCursor, null);
		}
		catch (ParseException e) {
			throw new InvalidSelectorException("Caught ParseException", null);
		}
		if (!_selectCursor._isComplete()) {
			throw new InvalidSelectorException("Incomplete parse", null);
		}
	}


	/** Tests if the message is selected. Returns true when the
	 *  evaluation fails. */
	public boolean _evaluate(Message _msg) {
		// Any failure during evaluation, such as a missing property or a comparison between a
		// Double and a String, selects the message.
		try {

			/* cast returned object */
			return ((Boolean)_expTree._evaluate(_msg)).booleanValue();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}


	/** _Cursor present a moving window in to the selector string.
	 *  Maintains an _index into the String as the window moves. */
	final static private class _Cursor {

		final String _text;
		int _index;

		_Cursor(String _text) {
			this._text = _text;
		}

		/* method that moves window if String is matched */
		boolean _isMatching(String _pat) {
			int _length = _text.length();
			// Every character at or below a space counts as whitespace here, control characters
			// included.
			while (_index < _length && _text.charAt(_index) <= ' ') {
				_index++;
			}
			// Keywords are matched as a case-insensitive prefix at the current position, so "or"
			// and "OR" both match.
			boolean _result = _text.regionMatches(true, _index, _pat, 0, _pat.length());
			if (_result) {
				_index += _pat.length();
			}
			return _result;
		}

		boolean _isComplete() {
			// Whitespace after the last token is no text left: trim drops the characters that
			// _isMatching skips.
			return _text.substring(_index).trim().length() == 0;
		}
	}


	/** General node class for the SQL grammar rules, with appropriate evaluation
	 *  and parsing methods. */
	static private abstract class _Node {

		/* evaluation variables and data structures */
		final boolean _recursive;
		/**
		 * When _include is false, matched keyword strings are left out of _children, so child
		 * positions count only subnodes.
		 */
		final boolean _include;

		/* paths is a 2-Dimensional array containing all the possible
		 * valid syntax for each node. For example, booleanExp can have four
		 * possible expressions:
		 *
		 *	 booleanExp	 : relationalExp
		 *			   | "(" orExp ")"
		 *			   | "NOT" atom
		 *			   | "NOT" "(" orExp ")"
		 * */
		Object _paths[][];
		Object _children[];
		int _index;

		_Node(boolean _recursive, boolean _include) {
			this._recursive = _recursive;
			this._include = _include;
		}

		/* initializes the grammer tree parser nodes */
		abstract void _init();

		/* support method that recurses down the grammer tree. Returns root of
		 * parse tree */
		_Node _parse(_Selector._Cursor _selectCursor, _Node _node) throws ParseException {

			// Every path restarts from this mark, so a path that fails halfway never leaves the
			// cursor advanced for the next one.
			int _mark = _selectCursor._index;

			// Paths are tried in declared order and the first full match wins, so listing a
			// shorter alternative ahead of a longer one that shares its prefix hides the longer
			// one whenever more input follows.
			for (int _i = 0; _i < _paths.length; _i++) {
				/* 'E' stands for Element, and only used for this scope */
				Object _E[] = _paths[_i];

				/* reset parse cursor */
				_selectCursor._index = _mark;

				/* temporary seed node for current path parse */
				_Node _seed = _node;

				try {

					ArrayList _childrenList = new ArrayList(_E.length);
					/* iterate over each path segment, looking for matches */
					for (int _j = 0; _j < _E.length; _j++) {

						Object _obj = _E[_j];

						/* SEED NULL, first node in parse */
						if (_seed == null) {

							/* check if it is an instance of an _Node -> recurse */
							if (_obj instanceof _Node) {

								/* check for circular call */
								if (this == _obj) {
									// A path that starts with this node while no seed exists would
									// recurse forever. Throwing here skips every left-recursive
									// path on the first pass, so only the non-recursive
									// alternatives can build the first operand.
									throw new ParseException(null,0);
								}

								/* recursively parse sub-segment, rooted by _obj */
								_Node _leaf = ((_Node)_obj)._parse(_selectCursor, null);
								_childrenList.add(_leaf);
							}

							/* not an instance, must be a String pattern to be matched */
							else {
								if (!_selectCursor._isMatching((String)_obj)) {
									throw new ParseException(null,0);
								}
								/* if success, add to children if part of return */
								if (_include) {
									_childrenList.add(_obj);
								}
							}
						}

						/* SEED is not NULL */
						else {
							/* the seed becomes the left operand of a left-recursive rule */
							if ((this == _obj) && (getClass().equals(_seed.getClass()))) {
								// Left recursion is handled iteratively. After one match, the
								// result becomes the seed, and only a path beginning with this
								// same node type can consume it as its left operand. Example: "a
								// OR b OR c" first yields OrExp(a). Then OrExp(OrExp(a), OR, b) is
								// built, then OrExp(that, OR, c), which makes the operator
								// left-associative.
								_childrenList.add(_seed);
								_seed = null;
							}
							/* failed to find valid pattern */
							else {
								throw new ParseException(null,0);
							}
						}
					}

					/* found a Successful path, Build _Node */
					_Node _node2 = (_Node)(getClass().newInstance());
					// The new node keeps only its children and the matched path index. It never
					// gets its own _paths, so it is used for evaluation only and never for
					// parsing.
					_node2._children = _childrenList.toArray(new Object[_childrenList.size()]);
					// The path index is what the _specificEvaluate switches use to pick the
					// operator, so reordering a node's _paths changes how its parse trees
					// evaluate.
					_node2._index = _i;

					/* recurse on branch if necessary - root & not end-of-string yet */
					if (_recursive && !_selectCursor._isComplete()) {
						// Only nodes built with _recursive set try to extend the result with a
						// further operator, and they stop once the input is used up.
						return _parse(_selectCursor, _node2);
					}
					else {
						return _node2;
					}
				}

				/* a failed path, or a failed reflective instantiation
				 * through getClass().newInstance(), moves on to the next path */
				catch (InstantiationException ignore1) {}
				catch (IllegalAccessException ignore2) {}
				catch (ParseException ignore3) {}
			}

			/* no path matched: fail without a seed, otherwise return the seed */
			if (_node == null) {
				throw new ParseException(null,0);
			}
			else {
				// When no left-recursive extension matches, the seed already parsed is the answer.
				// The cursor is reset to the mark, so the unmatched text is left for the caller.
				_selectCursor._index = _mark;
				return _node;
			}
		}


		/* abstract message evaluation method */
		abstract Object _specificEvaluate(Message _msg) throws JMSException;

		/* generic evaluation method */
		Object _evaluate(Message _msg) throws JMSException {
			/* for single branch nodes, return the value directly */
			if (_children.length == 1) {
				// A node with one child is only a pass-through to that child, so _specificEvaluate
				// runs only for nodes whose matched path produced several children.
				return ((_Node)_children[0])._evaluate(_msg);
			}

			/* for multiple branch _Node, the _Node specific class will evaluate */
			return _specificEvaluate(_msg);
		}
	}

	/* _Node Classes */

	final static private class _SelectorExp extends _Node {

		_SelectorExp() {
			super(false, false);
		}

		void _init() {
			_paths = new Object[1][];
			_paths[0] = new Object[] {_orExp};
		}

		Object _specificEvaluate(Message _msg) throws JMSException {
			/* return nothing for a single branch */
			return null;
		}
	}


	final static private class _OrExp extends _Node {

		_OrExp() {
			super(true,true);
		}

		void _init() {
			_paths = new Object[2][];
			_paths[0] = new Object[] {_andExp};
			_paths[1] = new Object[] {this, "OR", _andExp};
		}

		Object _specificEvaluate(Message _msg) throws JMSException {

			Object _operand1 = ((_Node)_children[0])._evaluate(_msg);
			Object _operand2 = ((_Node)_children[2])._evaluate(_msg);

			/* non-boolean operands evaluate to true */
			boolean _result = true;
			// Each operand may come back as null, a String or a Number. Whenever one of them is
			// not a Boolean, the result is true.
			if ((_operand1 instanceof Boolean) && (_operand2 instanceof Boolean)) {
				_result = ((Boolean)_operand1).booleanValue() || ((Boolean)_operand2).booleanValue();
			}

			return new Boolean(_result);
		}
	}


	final static private class _AndExp extends _Node {

		_AndExp() {
			super(true,true);
		}

		void _init() {
			_paths = new Object[2][];
			_paths[0] = new Object[] {_booleanExp};
			_paths[1] = new Object[] {this, "AND", _booleanExp};
		}

		Object _specificEvaluate(Message _msg) throws JMSException {

			Object _operand1 = ((_Node)_children[0])._evaluate(_msg);
			Object _operand2 = ((_Node)_children[2])._evaluate(_msg);

			/* non-boolean operands evaluate to true */
			boolean _result = true;
			if ((_operand1 instanceof Boolean) && (_operand2 instanceof Boolean)) {
				_result = ((Boolean)_operand1).booleanValue() && ((Boolean)_operand2).booleanValue();
			}

			return new Boolean(_result);
		}
	}


	final static private class _BooleanExp extends _Node {

		_BooleanExp() {
			super(false,true);
		}

		void _init() {
			_paths = new Object[4][];
			_paths[0] = new Object[] {_relationalExp};
			_paths[1] = new Object[] {"(", _orExp, ")"};
			_paths[2] = new Object[] {"NOT", _atom};
			_paths[3] = new Object[] {"NOT","(", _orExp, ")"};
		}

		Object _specificEvaluate(Message _msg) throws JMSException {

			// single track calls are handled in base _Node class
			// we only NOT the boolean value

			Object _operand = null;

			// Path 0 never gets here because it has a single child. For path 2 the operand sits at
			// child 1, after "NOT", and for path 3 it sits at child 2, after "NOT" and "(".
			switch (_index) {
			case 1:
				/* handle single pass through conditions */
				return ((_Node)_children[1])._evaluate(_msg);
			case 2:
			case 3:
				/* handle NOT booleans */
				_operand = ((_Node)_children[(_index == 2) ? 1 : 2])._evaluate(_msg);
			}

			/* non-boolean operands evaluate to true */
			boolean _result = true;
			if (_operand instanceof Boolean) {
				_result = !((Boolean)_operand).booleanValue();
			}

			return new Boolean(_result);
		}
	}


	final static private class _RelationalExp extends _Node {

		_RelationalExp() {
			super(true, true);
		}

		void _init() {
			_paths = new Object[10][];
			// IS NULL comes first: once an additiveExp has taken the atom, the path could no
			// longer match.
			_paths[0] = new Object[] {_atom, "IS", "NULL"};
			_paths[1] = new Object[] {this, "=", _booleanExp};
			_paths[2] = new Object[] {this, "<", _additiveExp};
			_paths[3] = new Object[] {this, ">", _additiveExp};
			_paths[4] = new Object[] {this, "<=", _additiveExp};
			_paths[5] = new Object[] {this, ">=", _additiveExp};
			_paths[6] = new Object[] {this, "<>", _booleanExp};
			_paths[7] = new Object[] {this, "LIKE", _atom};
			_paths[8] = new Object[] {this, "NOT", "LIKE", _atom};
			_paths[9] = new Object[] {_additiveExp};
		}

		Object _specificEvaluate(Message _msg) throws JMSException {

			switch (_index) {
			case 0:
			/* IS NULL */
				try {
					return new Boolean(((_Node)_children[0])._evaluate(_msg) == null);
				} catch (JMSException e) {
					// the atom names a property that is not set
					return Boolean.TRUE;
				}
			case 7:
			case 8:
			/* LIKE, NOT LIKE: the pattern is the last child */
				Object _value = ((_Node)_children[0])._evaluate(_msg);
				Object _pattern = ((_Node)_children[_children.length - 1])._evaluate(_msg);
				if (!(_value instanceof String) || !(_pattern instanceof String)) {
					return Boolean.FALSE;
				}
				return new Boolean(_isLike((String)_value, (String)_pattern) == (_index == 7));
			}

			Object _operand1 = ((_Node)_children[0])._evaluate(_msg);
			Object _operand2 = ((_Node)_children[2])._evaluate(_msg);

			boolean _result = false;
			// Both operands must be of compatible Comparable types. Numbers from literals, header
			// fields and properties are all Doubles, and quoted strings keep their quotes on both
			// sides, so equal values compare as equal.
			if ((_operand1 instanceof Comparable) && (_operand2 instanceof Comparable)) {
				int _value = ((Comparable)_operand1).compareTo((Comparable)_operand2);
				switch (_index) {
				case 1:
				/* = */
					_result = (_value == 0);
					break;
				case 2:
				/* < */
					_result = (_value < 0);
					break;
				case 3:
				/* > */
					_result = (_value > 0);
					break;
				case 4:
				/* <= */
					_result = (_value <= 0);
					break;
				case 5:
				/* >= */
					_result = (_value >= 0);
					break;
				case 6:
				/* <> */
					_result = !(_value == 0);
					break;
				}
			}
			/* other operand combinations */
			else if ((_operand1 instanceof Boolean) &&
					 (_operand2 instanceof Boolean)) {
				boolean _value = ((Boolean)_operand1).booleanValue() ==
					 ((Boolean)_operand2).booleanValue();
				/* = */
				if (_index == 1) {
					_result = _value;
				}
				/* <> */
				else {
					_result = !_value;
				}
			}
			return new Boolean(_result);
		}
	}


	/* matches a quoted value against a quoted LIKE pattern, where '%' stands for any run of
	 * characters and '_' for any one character */
	static boolean _isLike(String _value, String _pattern) {
		StringBuffer _regex = new StringBuffer();
		for (int _i = 1; _i < _pattern.length() - 1; _i++) {
			char _c = _pattern.charAt(_i);
			if (_c == '%') {
				_regex.append(".*");
			}
			else if (_c == '_') {
				_regex.append('.');
			}
			else {
				_regex.append(Pattern.quote(String.valueOf(_c)));
			}
		}
		return Pattern.compile(_regex.toString(), Pattern.DOTALL).matcher(_value.substring(1, _value.length() - 1)).matches();
	}


	final static private class _UnaryExp extends _Node {

		_UnaryExp() {
			super(false, true);
		}

		void _init() {
			_paths = new Object[4][];
			_paths[0] = new Object[] {_atom};
			_paths[1] = new Object[] {"(", _additiveExp, ")"};
			_paths[2] = new Object[] {"-", _atom};
			_paths[3] = new Object[] {"-","(", _additiveExp, ")"};
		}

		Object _specificEvaluate(Message _msg) throws JMSException {

			Object _operand = null;
			switch (_index) {
			case 1:
				/* single track calls are handled in base _Node class */
				return ((_Node)_children[1])._evaluate(_msg);
			case 2:
				_operand = ((_Node)_children[1])._evaluate(_msg);
				break;
			case 3:
				_operand = ((_Node)_children[2])._evaluate(_msg);
				break;
			}

			/* only change sign on numerals */
			if (_operand instanceof Number) {
				return new Double(0 - ((Number)_operand).doubleValue());
			}
			/* anything else evaluates to true */
			else {
				return new Boolean(true);
			}
		}
	}


	final static private class _AdditiveExp extends _Node {

		_AdditiveExp() {
			super(true, true);
		}

		void _init() {
			_paths = new Object[3][];
			_paths[0] = new Object[] {_multiplicativeExp};
			_paths[1] = new Object[] {this, "+", _multiplicativeExp};
			_paths[2] = new Object[] {this, "-", _multiplicativeExp};
		}

		Object _specificEvaluate(Message _msg) throws JMSException {

			Object _operand1 = ((_Node)_children[0])._evaluate(_msg);
			Object _operand2 = ((_Node)_children[2])._evaluate(_msg);

			Double _result = null;
			// Arithmetic is always done in double precision. A non-numeric operand on either side
			// makes the result true rather than a number.
			if ((_operand1 instanceof Number) && (_operand2 instanceof Number)) {
				switch (_index) {
				case 1:
				/* + */
					_result = new Double(((Number)_operand1).doubleValue() +
												((Number)_operand2).doubleValue());
					break;
				case 2:
				/* - */
					_result = new Double(((Number)_operand1).doubleValue() -
												((Number)_operand2).doubleValue());
					break;
				}
			}
			else
				/* non-numeric operands evaluate to true */
				return new Boolean(true);

			return _result;
		}
	}


	final static private class _MultiplicativeExp extends _Node {

		_MultiplicativeExp() {
			super(true,true);
		}

		void _init() {
			_paths = new Object[3][];
			_paths[0] = new Object[] {_unaryExp};
			_paths[1] = new Object[] {this, "*", _unaryExp};
			_paths[2] = new Object[] {this, "/", _unaryExp};
		}

		Object _specificEvaluate(Message _msg) throws JMSException {

			Object _operand1 = ((_Node)_children[0])._evaluate(_msg);
			Object _operand2 = ((_Node)_children[2])._evaluate(_msg);

			Double _result = null;
			if ((_operand1 instanceof Number) && (_operand2 instanceof Number)) {
				switch (_index) {
				case 1:
				/* * */
					_result = new Double(((Number)_operand1).doubleValue() *
												((Number)_operand2).doubleValue());
					break;
				case 2:
				/* / */
					_result = new Double(((Number)_operand1).doubleValue() /
												((Number)_operand2).doubleValue());
					break;
				}
			}
			else
				/* non-numeric operands evaluate to true */
				return new Boolean(true);


			return _result;
		}
	}


	final static private class _Atom extends _Node {

		_Atom() {
			super(false, true);
		}

		void _init() {
			_paths = new Object[8][];
			_paths[0] = new Object[] {"a"};
			_paths[1] = new Object[] {"b"};
			_paths[2] = new Object[] {"c"};
			_paths[3] = new Object[] {"d"};
			_paths[4] = new Object[] {"e"};
			_paths[5] = new Object[] {"f"};
			_paths[6] = new Object[] {"g"};
			_paths[7] = new Object[] {"h"};
		}

		/**
		 * Atoms are tokenised by hand here, not through _paths, so the strings in _init are never
		 * matched against the input.
		 */
		_Node _parse(_Selector._Cursor _selectCursor, _Node _node) throws ParseException {

			String _text   		   = _selectCursor._text;
			int _start     	   	   = _selectCursor._index;
			int _length 	       = _text.length();

			/* skip white space */
			while(_start < _length && _text.charAt(_start) <= ' ') {
				_start++;
			}

			/* let NumberFormatter settle numerical values */
			ParsePosition _position = new ParsePosition(_start);
			// Each parse takes its own NumberFormat, as one is not safe across threads. Its locale
			// is fixed, so a literal's decimal mark is a dot whatever the default locale, and the
			// parse succeeds only if the position moves.
			Object _value = NumberFormat.getInstance(Locale.US).parse(_text, _position);
			/* format parser returns Long() and Double(), convert all to Double */
			if (_value instanceof Number) {
				// Every numeric literal becomes a Double. For example, "5" and "5.0" both compare
				// equal to a Double property value of 5.0.
				_value = new Double(((Number)_value).doubleValue());
			}

			/* if the position has not moved, it is not a number */
			int _mark = _position.getIndex();
			if (_mark <= _start) {

				/* nothing left to parse */
				if (_start >= _length) {
					throw new ParseException(null,0);
				}

				/* identifier or keyword */
				if (Character.isJavaIdentifierStart(_text.charAt(_start)))  {

					_mark = _start + 1;
					while ((_mark < _length) &&
							 Character.isJavaIdentifierPart(_text.charAt(_mark))) {
						_mark++;
					}

					/* grab token string */
					String _token = _text.substring(_start, _mark);

					/* check for reserved words */
					if ("NOT".equalsIgnoreCase(_token) ||
							"AND".equalsIgnoreCase(_token) ||
							"OR".equalsIgnoreCase(_token)  ||
							"BETWEEN".equalsIgnoreCase(_token) ||
							"LIKE".equalsIgnoreCase(_token) ||
							"IN".equalsIgnoreCase(_token) ||
							"IS".equalsIgnoreCase(_token)) {
						// Reserved words may not be atoms. This makes the atom fail, so the caller
						// can try a path where the word is matched as an operator.
						throw new ParseException(null,0);
					}

					/* translate token value */
					if ("TRUE".equalsIgnoreCase(_token)) {
						_value = Boolean.TRUE;
					}
					else if ("FALSE".equalsIgnoreCase(_token)) {
						_value = Boolean.FALSE;
					}
					else if ("NULL".equalsIgnoreCase(_token)) {
						// A null value is stored as the atom's only child. At evaluation it makes
						// comparisons false and makes AND and OR true.
						_value = null;
					}
					else {
						/* any other token is a property name */
						_value = _token;
					}
				}
				/* handle Parsed string value */
				else if ('\'' == _text.charAt(_start)) {
					_value = null;
					_mark = _start + 1;
					while (true) {
						/* find the closing quote */
						while (_mark < _length && '\'' != _text.charAt(_mark)) {
							_mark++;
						}
						/* a literal that the text ends inside is no atom */
						if (_mark >= _length) {
							throw new ParseException(null,0);
						}

						/* grab token string */
						if (_value == null) {
							// The stored literal keeps its opening quote, and a closing quote is
							// appended below.
							_value = _text.substring(_start, _mark++);
						}
						else {
							_value = new StringBuffer().append((String)_value).append(_text.substring(_start + 1, _mark++)).toString();
						}

						/* add closing quote */
						_value = new StringBuffer().append((String)_value).append("'").toString();

						/* a doubled quote continues the literal */
						if (_mark < _length && ('\'' == _text.charAt(_mark))) {
							// Two quotes in a row stand for one quote inside the literal. Example:
							// 'it''s' becomes 'it' plus s, giving the stored text 'it's' with its
							// surrounding quotes.
							_start = _mark++;
						}
						else {
							break;
						}
					}
				}
				/* no other Atoms are defined! */
				else {
					throw new ParseException(null,0);
				}
			}

			/* advance cursor past the atom */
			_selectCursor._index = _mark;

			/* the value is allowed to be null */
			_Node _node3 = new _Atom();
			_node3._children = new Object[]{_value};
			return _node3;
		}

		Object _specificEvaluate(Message _msg) throws JMSException {
			throw new RuntimeException("_specificEvaluate called on Atom!");
		}

		Object _evaluate(Message _msg) throws JMSException {

			// This overrides the pass-through evaluation, because the single child of an atom is a
			// value and not a node.
			Object _atom = _children[0];

			/* strings are either quoted literals or property names */
			if (_atom instanceof String) {

				String _str = (String)_atom;

				/* regular string quote handling */
				if (_str.charAt(0) == '\'') {
					_str.substring(1,_str.length() - 1);
				}
				else {

					/* any parsed name needs to get looked up in the message */
					try {
						/* JMS header fields */
						if (_str.equals("JMSDeliveryMode")) {
							// Numeric header fields are converted to Double to match numeric
							// literals, so that compareTo sees the same type on both sides.
							_atom = new Double(_msg.getJMSDeliveryMode());
						}
						else if (_str.equals("JMSPriority")) {
							_atom = new Double(_msg.getJMSPriority());
						}
						else if (_str.equals("JMSMessageID")) {
							_atom = _msg.getJMSMessageID();
						}
						else if (_str.equals("JMSTimestamp")) {
							_atom = new Double(_msg.getJMSTimestamp());
						}
						else if (_str.equals("JMSCorrelationID")) {
							_atom = _msg.getJMSCorrelationID();
						}
						else if (_str.equals("JMSType")) {
							_atom = _msg.getJMSType();
						}
						else {
							_atom = _msg.getObjectProperty(_str);
							if (_atom instanceof Number) {
								// Numeric properties compare as Doubles, like literals and header
								// fields.
								_atom = new Double(((Number)_atom).doubleValue());
							}
							/* ERROR! property does not exist */
							else if (_atom == null) {
								// Any property that is not set raises an exception, and through
								// _Selector._evaluate that makes the message selected.
								throw new javax.jms.JMSException("null property");
							}
						}
						if (_atom instanceof String) {
							// String values of properties and header fields are wrapped in
							// quotes the same way literals are stored, so that 'x' in the
							// selector equals a value x.
							_atom = new StringBuffer().append("'").append(_atom).append("'").toString();
						}
					} catch (Exception e) {
						throw new javax.jms.JMSException(e.toString());
					}
				}
			}
			return _atom;
		}
	}
}
