package clientSide;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LogoutTest extends ClientTestSupport{
	@Test
	public void hookLogsOutAndPartnersSeeTheAgentLeave() throws Exception{
		ClientGUI alice = loginAgent("alice","alice123");
		ClientGUI bob = loginAgent("bob","bob123");
		waitFor(() -> alice.chatTabs.get("Main").userListModel.contains("bob"));
		ClientGUI user = loginAnonymous();
		waitFor(() -> text(alice,"Anonymous1").endsWith("has joined the chat.\n"));
		doubleClick(bob,"Main","alice");
		// Bob's tab for alice is open and enabled before the logout, so the final check shows a
		// real change.
		assertTrue(enabled(bob,"alice"));

		assertTrue(runLogoutHook(alice).socket.isClosed());
		waitFor(() -> !enabled(user,"alice") && text(user,"alice").endsWith("<Server>: alice has left the chat.\n"));
		waitFor(() -> String.valueOf(bob.chatTabs.get("Main").userListModel).equals("[bob]") && !enabled(bob,"alice"));
	}
}
