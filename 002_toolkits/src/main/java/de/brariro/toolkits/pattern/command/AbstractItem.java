/*
 * Plain subclass of AbstractCommandCell that item types such as CommandBinding and
 * CommandDynamicItems extend.
 */
package de.brariro.toolkits.pattern.command;

public class AbstractItem extends AbstractCommandCell {

}
