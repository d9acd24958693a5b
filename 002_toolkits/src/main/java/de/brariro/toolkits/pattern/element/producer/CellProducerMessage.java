/*
 * Cell holding one producer message: a name, a severity, and a text built from key/value pairs
 * plus an optional exception. Producers insert these into their target cell. The nested Controls
 * show the name and severity as labels, and the description and stack trace in text boxes.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.Cell;
import de.brariro.toolkits.pattern.element.CellAnnotation;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.serializer.ICellSerializer;
import de.brariro.toolkits.ui.controller.base.LabelController;
import de.brariro.toolkits.ui.controller.base.TextBoxController;
import de.brariro.toolkits.ui.controller.source.CellValueSource;
import de.brariro.toolkits.ui.provider.control.AbstractControlProvider;
import de.brariro.toolkits.ui.tlk.ITlkControlProvider;
import de.brariro.toolkits.utils.text.MultilineText;

@CellAnnotation(annotation = CellProducerMessage.Annotation.class)
public class CellProducerMessage extends Cell implements ICellSerializer.Message
{
  static class Annotation
  {
    public static final String id = TYPE;
    public final static String label = I18n.General_CellProducerMessage;
    public final static String description = I18n.General_CellProducerMessage_Description;
    public final static String iconId = I18n.General_CellProducerMessage_IconId;
    public final static String helpURL = I18n.General_CellProducerMessage_HelpURL;
  }
   /**
    * Also serves as the annotation id, so changing it changes the cell type this class registers
    * under.
    */
   public static final String  TYPE        = "cellProducer.message";
  
  /**
   * The value stays at 1 only when the no-argument constructor is used; every other constructor
   * sets it.
   */
  public int            severity = 1;
  public String          description;
  public String stackTrace;
  
  
  public CellProducerMessage( )
  {
  }
  
  public CellProducerMessage( String name, int severity,  String description )
  {
    setName(name);
    this.severity=severity;
    this.description=description;
  }
  
  /**
   * A call with exactly one String after severity binds to the description constructor instead,
   * because Java prefers fixed arity over varargs.
   */
  public CellProducerMessage( String name, int severity,  String... properties )
  {
    this(name,severity,null,properties);
  }
  
  public CellProducerMessage( String name, int severity,  Throwable e,String... properties )
  {
    String tmp= "";
    // Properties are read as key/value pairs, so an odd count throws
    // ArrayIndexOutOfBoundsException at the last key. For example, ("Position","12") appends
    // Position, I18n.General__, a space, 12 and the separator.
    for( int i = 0 ; i < properties.length ; i+=2 )
    {
      if(properties[i]==null || properties[i+1]==null)continue;
      tmp+=properties[i] +I18n.General__  +" "+ properties[i+1] +MultilineText.asciiSeparator;
    }
    if(e!=null)
    {
      // The exception's localized message goes into the same text, while its frames are stored
      // separately in stackTrace.
      tmp+=I18n.General_Exception+I18n.General__ +" "+e.getLocalizedMessage() +MultilineText.asciiSeparator;
      stackTrace=stackTrace(e);
    }
    
    setName(name);
    this.severity=severity;
    this.description=tmp;
  }
  
  public static String stackTrace(Throwable e)
  {
    String ret="";
    // Every frame ends with the separator, so the result has a trailing separator and is empty
    // when there are no frames.
    for(StackTraceElement s:e.getStackTrace())
    {
      if(s!=null )
        ret += s.toString()+MultilineText.asciiSeparator;
    }
    return ret;
  }

  @Override
  public int getStatus( )
  {
    return severity;
  }

  @Override
  public String getDescription( )
  {
    return description;
  }

  public static ITlkControlProvider getControls()
  {
    
    return new Controls( CellProducerMessage.class );
  }
  
  protected static class Controls extends AbstractControlProvider
  {

    public Controls( Class<? extends ICell> type )
    {
      super( type );
    }
    
    @Override
    public boolean fillThis( )
    {
      tlk().addLabel( container(), new LabelController( editor(), new CellValueSource( "getLabel" ) ), tlk().ld(cols(), 524288, 0), 1, new String[] { I18n.General_Name } );
      tlk().addLabel( container(), new LabelController( editor(), new CellValueSource( "getSeverityLabel" ) ), Integer.valueOf(cols()), 1, new String[] { I18n.General_Severity } );

      tlk().addTextBox( container(), new TextBoxController( editor(), new CellValueSource( "getDescription" ) ), tlk().ld(cols(), 4, 0, 4, 8), 8201, I18n.General_Description );

      // The stack trace is bound directly to the field, whereas the other controls read their
      // values through getter names.
      tlk().addTextBox( container(), new TextBoxController( editor(), field( "stackTrace" ) ), tlk().ld(cols(), 4, 0, 4, 15), 8201, I18n.General_StackTrace );
      return true;
    }

  }
}
