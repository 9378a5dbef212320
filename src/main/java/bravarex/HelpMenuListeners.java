/*
 * Wires the Help menu: two items open PDF documents from the docs folder under parentFolder with
 * the desktop's default application, and a third shows runtime paths and memory in a message box.
 * Each handler is independent and reads only parentFolder and system properties.
 */
package bravarex;

import java.awt.Desktop;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.MessageBox;

public class HelpMenuListeners extends SW_main {
	
	public static void addHelpMenuListeners(){
		// -----------------------------------------------------------------------------------------
        // HELP sub-menu items below
		
		helpManualItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
              // Desktop support is checked first because Desktop.getDesktop throws on platforms
              // without it.
              if (Desktop.isDesktopSupported())
              {
                  try
                  {
                       Desktop desktop = Desktop.getDesktop();
                       File myFile = new File(parentFolder + "/docs/" + "BravaRexJ.pdf");
                       // Desktop.open throws when the file is missing or no application is
                       // associated with PDF files; both cases land in the catch and are reported
                       // with the exception message.
                       desktop.open(myFile);
                  }
                  catch (Exception ex)
                  {
                	  Util.show_and_log("no application for this file type?? "+parentFolder + "/docs/" + "BravaRexJ.pdf", ex.getMessage());
                  }
              }
              else
              {
            	  Util.show_and_log("Current desktop not supported");
              }
            }
          });
		
		helpAboutItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	if (Desktop.isDesktopSupported())
                {
             	  try
             	  {
             		Desktop desktop = Desktop.getDesktop();
             		// Same handling as the manual item, using About.pdf from the same docs folder.
             		File aboutFile = new File(parentFolder + "/docs/" + "About.pdf");
             		desktop.open(aboutFile);
             	  }
             	  catch (Exception ex)
             	  {
             		Util.show_and_log("no application for this file type?? "+parentFolder + "/docs/" + "About.pdf", ex.getMessage());
             	  }
                }
                else
                {
                	Util.show_and_log("Current desktop not supported");
                }
            }
          });
		
		helpPathInfoItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	
              MessageBox messageBox = new MessageBox(shell, SWT.ICON_INFORMATION | SWT.OK);
    		  // totalMemory reports the heap currently allocated by the JVM in bytes, not the
    		  // maximum it may grow to.
    		  messageBox.setMessage("parentFolder = " + parentFolder + "\nJRE = " + System.getProperty("java.version") + "\nUser home = " + System.getProperty("user.home") + "\nJava class path = \n" + System.getProperty("java.class.path") +
    				  "\n" + String.format("heapsize = %d", Runtime.getRuntime().totalMemory()) );
    		  messageBox.setText("BravaRex Java: Runtime Info");
    		  messageBox.open();
            	  
            }
          });


		// -----------------------------------------------------------------------------------------
        // HELP sub-menu items above
	}
}
