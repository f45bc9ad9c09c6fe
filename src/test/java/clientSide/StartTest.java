package clientSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

public class StartTest extends ClientTestSupport{
	@Test
	public void mainShowsLoginWindowAndHelpDeskWindowGoesBack() throws Exception{
		ClientGUI.main(new String[0]);
		waitFor(() -> loginFrame() != null && loginFrame().isShowing());
		JFrame login = loginFrame();
		Container gui = login.getContentPane();
		assertEquals("Panda Chat v0.3",login.getTitle());
		assertNotNull(find(gui,AbstractButton.class,b -> "Anonymous user".equals(b.getText())));
		assertNotNull(find(gui,JTextField.class,f -> "localhost".equals(f.getText())));
		assertNotNull(find(gui,JTextField.class,f -> "51000".equals(f.getText())));

		press(gui,"Help-Desk user");
		// The password window is shown only while the login window is hidden.
		waitFor(() -> showing(JPasswordField.class) != null && !login.isShowing());
		press(showing(JPasswordField.class),"Back");
		waitFor(() -> login.isShowing() && showing(JPasswordField.class) == null);
	}
}
