/*
 * Gives editor assistance for JavaScript text. Completions and info text come from walking
 * backwards from the cursor to collect the dotted expression before it, whose parts go to the
 * inherited computeProposals. The inner context scans the whole script once at construction for
 * type annotations and @param tags, registering each name with its type through add. Diagnostics,
 * formatting, imports, hover, definition and references give nothing.
 */
package de.brariro.toolkits.pattern.scripting;

import de.brariro.toolkits.pattern.assist.IAssist;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsScriptAssist extends AbstractScriptAssist {

  public JsScriptAssist(IScriptContextProvider provider, String script, String name) {
    super(name);
    this.context = new JscriptAssistContext(provider, script);
  }

  @Override
  public void provideCompletions(int offset, int length, IAssist.CompletionsListener listener) {
    // expand is false, so only text before the cursor counts, e.g. "b.|" gives qualifiers ["b",
    // ""].
    extractQualifiers(offset, false, (qualifiers, start, end) -> computeProposals(qualifiers, start, end, listener));
  }

  @Override
  public void provideDiagnostics(int length, IAssist.DiagnosticsListener listener) {
  }

  @Override
  public String format(int offset, int length, int min) {
    return null;
  }

  @Override
  public String organizeImports(int offset) {
    return null;
  }

  @Override
  public String provideHover(int offset, int length) {
    return null;
  }

  @Override
  public int provideDefinition(int offset, int length) {
    return 0;
  }

  @Override
  public void provideReferences(int offset, int length, boolean includeDeclaration, IAssist.ReferencesListener listener) {
  }

  public String provideInfos(int offset, int length) {

    StringBuilder result = new StringBuilder();
    
    // Joins the infos text of every proposal for the expression under the cursor, skipping
    // proposals without infos.
    extractQualifiers(offset, true, (qualifiers, start, end) -> computeProposals(qualifiers, start, end, (prefix, start1, end1, kind, display, replacement, infos) -> {
      if (infos != null)
        result.append(infos);
    }));

    return result.toString();
  }

  // Qualifiy ----------------------------------------------------------------------------------
  
  interface QualifierListener {
    public void result(List<String> qualifiers, int start, int end);
  }

  /**
   * Scans backwards from offset and reports qualifiers outermost first, with start at the
   * character that stopped the scan. "arr[0].x" gives ["arr", "[1]", "x"] and "foo(a,b).y" gives
   * ["foo(2)", "y"]; a trailing dot adds an empty last entry.
   */
  public void extractQualifiers(int offset, boolean expand, QualifierListener listener) {

    List<String> list = new ArrayList<>();
    
    // States: 0 start, 1 after a dot, 2 inside a call's parentheses, 4 inside square brackets, 5
    // call closed and awaiting its name, 8 reading an identifier, 9 whitespace after an
    // identifier.
    int state = 0;
    
    int round = 0;
    int paran = 0;
    int sqround = 0;
    
    // -1 means no pending call or index; entering a group sets 0, the first non-blank character
    // makes it 1, and each comma at the group's own depth adds one, so "()" counts 0 and "(a,b)"
    // counts 2.
    int argsParan = -1;

    StringBuilder sb = new StringBuilder();
    
    boolean comment = false;

    // Moves the cursor to the end of the word it sits in, so the whole identifier is included.
    if (expand) {
      while (script.length() > offset && Character.isJavaIdentifierPart(script.charAt(offset)))
        offset++;
    }

    int end = offset;
    
    try {
      // Runs until a break or until charAt fails before the text's start; the catch absorbs that,
      // leaving the last identifier in sb for the step after the loop.
      while (true) {

        char ci = script.charAt(--offset);

        if (!comment && ci == '/' && script.charAt(offset-1) == '*') {
          comment = true;
          offset--;
          continue;
        }
          
        if (comment) {
          
          if (ci == '*' && script.charAt(offset-1) == '/') {
            comment = false;
            offset--;
          }
          
          continue;
        }
          
          
        if (ci == ')' || ci == '}' || ci == ']' || ci == '(' || ci == '{' || ci == '[') {
          
          if (ci == ')' && (state == 1 || state == 0)) {
            state = 2;
            argsParan = 0;
          } else if (ci == ')' && state != 2)
            break;
          
          if (ci == ']' && (state == 1 || state == 0)) {
            state = 4;
            argsParan = 0;
          } else if (ci == ']' && state != 2)
            break;
          
          if (ci == ')')
            round++;
          else if (ci == '}')
            paran++;
          else if (ci == ']')
            sqround++;
          else if (ci == '(')
            round--;
          else if (ci == '{')
            paran--;
          else if (ci == '[')
            sqround--;
          
          // A negative count means an opener with no closer after it, so the cursor is inside its
          // arguments: "foo(a.b|" stops at '(' with ["a", "b"].
          if (round < 0 || paran < 0 || sqround < 0)
            break;

          // The call group is balanced again; the identifier before it is the function name.
          if (state == 2 && round == 0 && paran == 0 && sqround == 0)
            state = 5;

          // A closed index becomes its own qualifier holding the argument count, e.g. "[1]".
          if (state == 4 && round == 0 && paran == 0 && sqround == 0) {
            state = 1;
            list.add(0, "[" + argsParan + "]");
            argsParan = -1;
          }
          
          continue;

        } else if (ci == ',' && state == 2 && round == 1 && paran == 0 && sqround == 0)
          argsParan++;
        
        else if (ci == ',' && state == 4 && round == 0 && paran == 0 && sqround == 1)
          argsParan++;

        else if (!Character.isWhitespace(ci) && ci != ',' && (state == 2 || state == 4) && argsParan == 0)
          argsParan = 1;
          
        // Identifiers inside groups are skipped; a second word after whitespace, as in "new Foo",
        // ends the scan.
        if (Character.isJavaIdentifierPart(ci)) {
          if (state == 1 || state == 0 || state == 5 || state == 8)
            state = 8;
          else if (state == 2 || state == 4)
            continue;
          else if (state == 9)
            break;
          sb.insert(0, ci);
          continue;
        } else if (Character.isWhitespace(ci)) {
          if (state == 8) {
            state = 9;
            // An identifier must begin with a letter-like character, so a number such as "12"
            // stops the scan.
            if (Character.isJavaIdentifierStart(sb.charAt(0))) {
              list.add(0, sb.toString() + (argsParan >= 0 ? "(" + argsParan + ")" : ""));
              argsParan = -1;
              sb = new StringBuilder();
            } else
              break;
          }
          continue;
        } else if (ci == '.') {
          if (state == 8 || state == 9) {
            state = 1;
            if (Character.isJavaIdentifierStart(sb.charAt(0))) {
              list.add(0, sb.toString() + (argsParan >= 0 ? "(" + argsParan + ")" : ""));
              argsParan = -1;
              sb = new StringBuilder();
            } else
              break;
          }

          // A dot before any identifier, i.e. right at the cursor, marks an empty member prefix.
          if (state == 0)
            list.add("");
          continue;

        } else if (state == 2)
          continue;

        break;
      }
    } catch (Throwable t) {
    }

    // Pushes the identifier still held when the scan ran off the start of the text.
    if (sb.length() > 0 && Character.isJavaIdentifierStart(sb.charAt(0)))
      list.add(0, sb.toString());

    int start = offset;
    
    if (listener != null)
      listener.result(list, start, end);
  }
  
  // ScriptingAssistContext ------------------------------------------------------------------------------------------

  class JscriptAssistContext extends AbstractScriptAssist.AbstractScriptAssistContext {

    public JscriptAssistContext(IScriptContextProvider provider, String script) {
      super(provider,script);
      parse();
    }

    protected void parse() {

      // Comments
      Matcher matcher = Pattern.compile("(\\w+)\\s*(\\<|\\/\\*)\\:([^\\:>]*)\\:(\\>|\\*\\/)").matcher(JsScriptAssist.this.script);

      while (matcher.find()) {
        String n = matcher.group(3).trim();
        boolean isVariable = false;
        if (n.startsWith("@")) {
          n = n.substring(1);
          isVariable = true;
        }
        add(matcher.group(1), matcher.start(), isVariable, n);
      }

      // JsDoc
      matcher = Pattern.compile("@param\\s*\\{([^\\}]*)\\}\\s*(\\w+)").matcher(JsScriptAssist.this.script);

      while (matcher.find()) {
        add(matcher.group(2), matcher.start(), false, matcher.group(1));
      }

    }

  }

}
