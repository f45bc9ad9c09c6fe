package clientSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HelpDeskLoginTest extends ClientTestSupport{
	@Test
	public void agentSeesRegistrationAndLoggedInAgents() throws Exception{
		ClientGUI bob = loginAgent("bob","bob123");
		ClientGUI alice = loginAgent("alice","alice123");
		assertEquals("<Server>: SUCCESSFUL REGISTRATION\n",text(alice,"Main"));
		// DefaultListModel prints as a bracketed list, and bob logged in first, so he is listed
		// first.
		waitFor(() -> String.valueOf(alice.chatTabs.get("Main").userListModel).equals("[bob, alice]"));
		waitFor(() -> String.valueOf(bob.chatTabs.get("Main").userListModel).equals("[bob, alice]"));
	}

	@Test
	public void wrongPasswordIsRefusedAndThreeLockTheAccount() throws Exception{
		ClientGUI bob = openClient();
		press(bob,"Help-Desk user");
		for(int i = 0;i < 3;++i){
			pressLogin("bob","bob12");
			assertEquals("Invalid username or password, please try again",closeDialog());
		}
		pressLogin("bob","bob123");
		// The fourth try uses the correct password and is still refused.
		assertEquals("Server:Too many login attempts, account has been locked for 5 minutes.",closeDialog());
		assertNull(bob.tabs);
	}
}
