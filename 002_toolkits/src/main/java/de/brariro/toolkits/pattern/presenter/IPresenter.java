package de.brariro.toolkits.pattern.presenter;

import de.brariro.toolkits.pattern.controls.IControlProvider;
import de.brariro.toolkits.pattern.element.ICell;
import de.brariro.toolkits.pattern.print.IPrintable;
import de.brariro.toolkits.pattern.registry.IRegistryObject;

import java.util.List;

/**
 * Presenters are registry objects that can also print; createContent builds content for a cell
 * under a given presentation.
 */
public interface IPresenter extends IRegistryObject, IPrintable {

	/**
	 * Section name for a presenter's main configuration.
	 */
	public static final String SECTION_MAIN = "Main";

	/**
	 * @return the content ID the presenter generates content for.
	 */
	public String getContentId();

	/**
	 * @return the content types as . separated string in case of a hierarchical
	 *         list of types, the most specific type at last.
	 */
	public String getCellTypes();

	/**
	 * @return create content and return the contentId ID
	 */
	public String createContent(ICell cell, Object presentation);

	/**
	 * @return ordered list of configuration categories configurations and
	 *         providing preferences. Only checked sections are shown.
	 */
	public List<String> getConfigurationSections();

	/**
	 * @return the control provider that controls the configuration for the
	 *         passed section
	 */
	public IControlProvider getConfigurationControls(String section);

	public String getToolbarContribution();

}
