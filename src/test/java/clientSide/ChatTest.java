package clientSide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ChatTest extends ClientTestSupport{
	@Test
	public void messagesGoBothWaysWhileClearAndEmptyStayLocal() throws Exception{
		ClientGUI alice = loginAgent("alice","alice123");
		ClientGUI user = loginAnonymous();
		waitFor(() -> text(alice,"Anonymous1").endsWith("has joined the chat.\n"));

		send(user,"alice","hello",true);
		assertEquals("<Server>: Help-Desk Agent alice has joined the chat.\n<Anonymous1>: hello\n",text(user,"alice"));
		waitFor(() -> text(alice,"Anonymous1").endsWith("chat.\n<Anonymous1>: hello\n"));
		send(alice,"Anonymous1","how can I help?",false);
		waitFor(() -> text(user,"alice").endsWith("<Anonymous1>: hello\n<alice>: how can I help?\n"));
		// Past the first line, which is the join notice, both transcripts must be identical.
		assertEquals(text(user,"alice").substring(text(user,"alice").indexOf('\n') + 1),
				text(alice,"Anonymous1").substring(text(alice,"Anonymous1").indexOf('\n') + 1));

		// An empty send adds nothing anywhere, and .clear replaces the user's transcript with a
		// local notice.
		send(user,"alice","",false);
		send(user,"alice",".clear",true);
		assertEquals("Cleared all messages\n",text(user,"alice"));
		send(user,"alice","bye",false);
		// The agent never saw the empty line or .clear, so bye follows the agent's last reply
		// directly.
		waitFor(() -> text(alice,"Anonymous1").endsWith("<alice>: how can I help?\n<Anonymous1>: bye\n"));
	}

	@Test
	public void chatLineEndingLikeServerNoticeIsShownAndTooLongMessageStaysUnsent() throws Exception{
		ClientGUI alice = loginAgent("alice","alice123");
		ClientGUI user = loginAnonymous();
		waitFor(() -> text(alice,"Anonymous1").endsWith("has joined the chat.\n"));

		// Text that merely ends like a server notice is still shown at the agent as the user's own
		// chat line.
		send(user,"alice","My colleague has left the chat.",true);
		send(user,"alice","Can you still help me?",true);
		waitFor(() -> text(alice,"Anonymous1").endsWith("<Anonymous1>: My colleague has left the chat.\n<Anonymous1>: Can you still help me?\n"));

		String question = "I was charged twice for the same order last month, and I would like one of the two payments refunded to my card.";
		// The question is 112 characters long. The server reads frames as "<to>:<text>" and
		// decrypts them with its 1024-bit RSA key, whose PKCS#1 v1.5 block holds at most 117
		// bytes, while "alice:" plus the question makes 118.
		send(user,"alice",question,false);
		assertEquals("Unable to send message: it may be too long, or the connection is lost",closeDialog());
		// A failed send leaves the text in the input for another try.
		assertEquals(question,user.chatTabs.get("alice").inputField.getText());
		assertFalse(text(user,"alice").contains(question));
	}
}
