package clientSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.JTextField;

import org.junit.Test;

public class AnonymousLoginTest extends ClientTestSupport{
	@Test
	public void userGetsTabForAgentAndAgentGetsTabForUser() throws Exception{
		ClientGUI alice = loginAgent("alice","alice123");
		ClientGUI user = loginAnonymous();
		assertEquals("alice",user.tabs.getTitleAt(0));
		waitFor(() -> text(user,"alice").equals("<Server>: Help-Desk Agent alice has joined the chat.\n"));
		// The agent gets a tab titled after the user's generated name, and the check also requires
		// that no tab is titled Main any more.
		waitFor(() -> alice.tabs.indexOfTab("Anonymous1") >= 0 && alice.tabs.indexOfTab("Main") < 0);
	}

	@Test
	public void withoutAgentsTheServerTextIsShownAndNoChatOpens() throws Exception{
		// No agent logs in here, so the server started by openClient refuses the anonymous login.
		ClientGUI user = openClient();
		press(user,"Anonymous user");
		assertEquals("No Help-Desk Agents are available, please try again later.",closeDialog());
		assertNull(user.tabs);
	}

	@Test
	public void portThatIsNotNumberFailsToConnect() throws Exception{
		ClientGUI user = openClient();
		onEdt(() -> {
			// The port field is the one holding only digits, which the default host text does not.
			find(user,JTextField.class,f -> f.getText().matches("[0-9]+")).setText("port");
			return null;
		});
		press(user,"Anonymous user");
		assertEquals("Unable to connect, please check server information again",closeDialog());
		assertNull(user.tabs);
	}
}
