/*
 * Prints every parser event to standard output as one line: block opens with their name, block
 * closes, and name/value properties. This lets the event stream a reader reports be checked by
 * eye.
 */
package project.format;

import java.io.File;
import java.util.Stack;

import project.model.Clip2;
import project.model.Project2;
import project.model.Track2;

/**
 * A handler that prints the parser events to the console.
 *
 */
public class ConsoleParser implements ParserHandler
{
    private Stack<String>   stack = new Stack<String> ();
    private Project2        project;
    private Track2          track;
    private Clip2           clip;


    public void openFile(File file)
    {
    }


    @Override
    public void onOpen(String blockName)
    {
        System.out.println("Complex open: " + blockName);
    }

    
    @Override
    public void onClose()
    {
        // No block name is printed because the close callback carries none, so a close is matched
        // to its open only by nesting order.
        System.out.println("Complex close");
    }

    
    @Override
    public void onProperty(String name, String value)
    {
        System.out.println("Simple property: " + name + " = " + value);
    }
    
    
}
