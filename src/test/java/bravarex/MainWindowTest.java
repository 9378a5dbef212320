package bravarex;

import static org.junit.jupiter.api.Assertions.*;

import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

class MainWindowTest extends GuiTest {

	@Test
	void windowIsBuiltAndViewToggleChangesItsFlag() {
		assertTrue(SW_main.shell.isVisible());
		assertTrue(SW_main.fullButton.isListening(SWT.Selection));
		assertTrue(SW_main.toolbarOpen.isListening(SWT.Selection));
		assertTrue(SW_main.helpAboutItem.isListening(SWT.Selection));
		assertTrue(SW_main.startUpOptionsItem.isListening(SWT.Selection));
		boolean before = SW_main.gp.show_zero_line;
		select(SW_main.showZeroLineItem);
		assertEquals(!before, SW_main.gp.show_zero_line);
		assertEquals(!before, SW_main.showZeroLineItem.getSelection());
	}

	@Test
	void errorMessageIsAnswered() {
		answering(() -> Util.show_and_log("test message"), null);
	}
}
