/*
 * Answers editor-assist requests that arrive over a channel for a piece of source text. Each
 * message carries an element URI, a cursor offset, the text, flags and a language. chReceive picks
 * an IAssist from the language and the addressed cell, runs the requested operation and sends the
 * result to "#" under the id from Messages.i0. Java assists need a cell that is an
 * ISimpleJava.ContextProvider, "jx" uses an expression builder, and every other language goes
 * through a script context provider. When no assist can be built, or the method is not one of the
 * seven handled here, the message goes on to SimpleEndpoint.
 */
package de.brariro.impulse.html.backend;

import de.brariro.impulse.expression.ISampleExpression;
import de.brariro.impulse.serializer.base.RecJxReader;
import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.pattern.assist.IAssist;
import de.brariro.toolkits.pattern.element.Elements;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.IElement;
import de.brariro.toolkits.pattern.expression.IExpression;
import de.brariro.toolkits.pattern.json.Json;
import de.brariro.toolkits.pattern.scripting.IScriptContextProvider;
import de.brariro.toolkits.pattern.scripting.Scripting;
import de.brariro.toolkits.pattern.simpleJava.ISimpleJava;
import de.brariro.toolkits.ui.html.channel.IChannel;
import de.brariro.toolkits.ui.html.channel.Messages;
import de.brariro.toolkits.ui.html.channel.SimpleEndpoint;

public class AssistServer extends SimpleEndpoint {

  public final static int PROXY_ID = -16;

  
  public AssistServer(IChannel buntime) {
    super(PROXY_ID, buntime);
    
  }

  @Override
  public void chReceive(int id, String method, Object o) {
    
    // Message arguments are positional: index 1 is the URI, 2 the offset, 3 the text, 4 the flags,
    // 5 the usage and 6 the language, while index 0 is the request id used in every reply.
    String uri = IElement.getInternalUri(Messages.s1(o)) ;
    int offset = Messages.i2(o);
    String text = Messages.s3(o);
    int flags = Messages.i4(o);
    String usage = Messages.s5(o);

    String language = Messages.sn(o, 6);

    ICell cell = Elements.getCell(uri);

    // for cells the language is taken from the uri fragment, defaulting to java
    if (cell != null) {
      language = IElement.getFragmentSlice(uri, 0);
      String lang = IElement.getFragmentSlice(uri, 1);
      language = Utils.isEmpty(lang)?"java":lang;
    }

    IAssist assist = null;
    // For "java", a cell that cannot supply a Java context leaves assist null, so the request
    // falls through to the superclass.
    if ("java".equals(language) && cell instanceof ISimpleJava.ContextProvider) {
      assist = ISimpleJava.createAssist(((ISimpleJava.ContextProvider) cell), text);
    } else if ("jx".equals(language)) {
      try {
        ISampleExpression.Builder builder = new ISampleExpression.Builder( );
        assist = IExpression.createAssist(builder, text);
      } catch (Exception e) {
      }
    } else {
      
      // A cell that is itself a script context provider is used first; otherwise one is looked up
      // from the text and language, and a null result means there is no assist.
      IScriptContextProvider contextProvider =cell instanceof IScriptContextProvider?( IScriptContextProvider )cell : RecJxReader.getScriptContextProvider(text, language);
      if(contextProvider!=null)
        assist = Scripting.createAssist(contextProvider, null, text, language);
    }

    if (assist != null) {

      if (Utils.equals(method, "Completions")) {
        final Object array = Json.newArray();
        // Each completion arrives through the callback as seven values, which are stored in one
        // JSON object under the same short keys as the parameter names and appended to the array
        // that is sent back.
        assist.provideCompletions(offset, 0, (te, of, le, cu, ki, la, de) -> {
          Object v = Json.newObject();
          Json.put(v, "te", te);
          Json.put(v, "of", of);
          Json.put(v, "le", le);
          Json.put(v, "cu", cu);
          Json.put(v, "ki", ki);
          Json.put(v, "la", la);
          Json.put(v, "de", de);
          Json.add(array, v);
        });
        chSend("#", Messages.i0(o), array);
        return;
      } else if (Utils.equals(method, "Hover")) {
        
        String result = assist.provideHover(offset, 0);
        chSend("#", Messages.i0(o), result);
        return;
      } else if (Utils.equals(method, "Definition")) {
        
        int result = assist.provideDefinition(offset, 0);
        chSend("#", Messages.i0(o), result);
        return;
      } else if (Utils.equals(method, "References")) {
        boolean includeDeclaration = Messages.t1(o);
        final Object array = Json.newArray();
        // The declaration is included only if the boolean at message index 1 is set; each
        // reference becomes an offset/length object.
        assist.provideReferences(offset, 0, includeDeclaration, (of, le) -> {
          Object v = Json.newObject();
          Json.put(v, "offset", of);
          Json.put(v, "length", le);
          Json.add(array, v);
        });
        chSend("#", Messages.i0(o), array);
        return;
      } else if (Utils.equals(method, "OrganizeImports")) {
        
        String result = assist.organizeImports(-1);
        chSend("#", Messages.i0(o), result);
        return;
      } else if (Utils.equals(method, "Diagnostics")) {
        final Object array = Json.newArray();
        assist.provideDiagnostics(0, (se, me, li, cm, ln) -> {
          Object v = Json.newObject();
          Json.put(v, "se", se);
          Json.put(v, "me", me);
          // Negative positions from the assist are clamped to zero, so a value of -1 is sent as 0.
          Json.put(v, "li", Math.max(0, li));
          Json.put(v, "cm", Math.max(0, cm));
          Json.put(v, "ln", Math.max(0, ln));
          Json.add(array, v);
        });
        chSend("#", Messages.i0(o), array);
        return;
      } else if (Utils.equals(method, "Format")) {
        
        String result = assist.format(offset, flags, 0);
        chSend("#", Messages.i0(o), result);
        return;
      }

    }

    super.chReceive(id, method, o);
  }

}
