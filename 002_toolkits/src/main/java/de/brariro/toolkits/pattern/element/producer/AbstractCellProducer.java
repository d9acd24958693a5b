/*
 * Base for producers that return a Cover and record their messages and copied content as child
 * cells of a target cell. run stores the progress monitor, target cell and insert options and
 * returns a new Cover tied to the serializer from getUri(). Afterwards base is the cell that
 * addMessage and copyContent write into, and both do nothing while it is null. Long-running
 * subclasses call flushAndSetProgress repeatedly; lastFlush throttles it, and it drives the
 * doFlush and done hooks.
 */
package de.brariro.toolkits.pattern.element.producer;

import de.brariro.toolkits.core.Utils;
import de.brariro.toolkits.general.i18n.I18n;
import de.brariro.toolkits.pattern.element.Cover;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.element.ICover;
import de.brariro.toolkits.pattern.properties.IPropertyModel;
import de.brariro.toolkits.pattern.registry.AbstractDescriptedObject;
import de.brariro.toolkits.pattern.registry.IRegistryDescriptor;
import de.brariro.toolkits.pattern.threading.IProgress;
import de.brariro.toolkits.utils.serializer.ParseException;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractCellProducer extends AbstractDescriptedObject implements ICellProducer
{
  protected ICover  cover;
  protected ICell   root;
  protected ICell   base;
  protected String  name;
  protected int     insertMode;
  protected IProgress progress;
  /**
   * Time of the last throttled run on the Utils.millies() clock; 0 means none yet, so the first
   * flushAndSetProgress call always goes through.
   */
  private long lastFlush;
  
  public AbstractCellProducer( IRegistryDescriptor descriptor, String name, String identifier, String[][] properties, IPropertyModel model )
  {
    super( descriptor,identifier,properties,model);
    this.name=name;
  }
  
  public AbstractCellProducer(  )
  {
  }
  
  @Override
  public ICover run( IProgress progress)
  {
    // With a null target, later addMessage and copyContent calls have no cell to write into.
    return run( progress,null,0);
  }
  
  @Override
  public ICover run( IProgress progress, ICell target, int options)
  {
    this.progress=progress;
    base=target;
    insertMode = options;
    
    cover = new Cover();
    cover.setSerializer(getUri());
    return cover;
  }

  @Override
  public ICell getRoot( )
  {
    return root;
  }

  @Override
  public ICell getBase( )
  {
    return base;
  }

  
  
  public void addMessage(Throwable e)
  {
    if(e instanceof ParseException)
    {
      // Adds the parse position and text snippet as extra key/value pairs.
      addMessage("Parse Exception", 4,  null,e,"Position",""+((ParseException)e).position,"Text",((ParseException)e).snippet);
    }
    if(e instanceof ProducerException)
    {
      addMessage("Producer Exception", 4,  null,e);
    }
    else
    {
      addMessage("Producer Exception", 4,  null,e);
    }
    
  }
  
  public void addMessage( String name, int status,  String description,  Throwable e, String... properties )
  {
    // Flat key/value list of identifier, label, configuration and description, followed by the
    // caller's own pairs. CellProducerMessage skips any pair whose key or value is null, so a null
    // description simply drops out.
    List<String> tmp = new ArrayList<>();
    tmp.add(I18n.General_Identifier);
    tmp.add(getId());
    tmp.add(I18n.General_Label);
    tmp.add(getLabel());
    tmp.add(I18n.General_Configuration);
    tmp.add(getConfigurationName());
    tmp.add(I18n.General_Description);
    tmp.add(description);
    for( String p : properties )
      tmp.add(p);
    
    CellProducerMessage message = new CellProducerMessage(name!=null?name:getLabel(),status,e,tmp.toArray(new String[tmp.size()]));
    // Index 0 puts the newest message first among base's children.
    if( base!=null && message!=null )
      base.insertChild(message,0);
  }
  
  protected void copyContent( )
  {
    IRegistryDescriptor.Configuration c = getConfiguration();
    if( c!=null && base!=null)
    {
      for( ICell e : c.getChildren() )
        base.addChild(e.clone());
    }
    
  }
  
  protected final void flushAndSetProgress(IProgress progress)
  {
    long now = Utils.millies();
    // The check is strict: with lastFlush at 1000, a call at 1200 is skipped and one at 1201 runs.
    if( lastFlush==0 || lastFlush+200<now)
    {
      if(progress instanceof IFlushListener)
        doFlush((IFlushListener)progress);
      doProgress(progress);
      lastFlush=now;
    }

  }
  
  protected final void flushAndSetProgress(IProgress progress, double worked, boolean more)
  {
    long now = Utils.millies();
    if( lastFlush==0 || lastFlush+200<now)
    {
      if(progress instanceof IFlushListener)
        doFlush((IFlushListener)progress);
      // Reports the caller's figures instead of done().
      if(progress!=null)
        progress.done(worked,more);
      lastFlush=now;
    }

  }
  
  protected void doFlush( IFlushListener flusher )
  {
    
  }
  
  /**
   * Default fraction 0; doProgress reports it with more set to true.
   */
  protected double done( )
  {
    return 0;
  }
  
  protected void doProgress( IProgress progress)
  {
    if(progress!=null)
      progress.done( done(),true);
  }
}
