package clientSide;

import java.io.DataOutputStream;
import java.net.Socket;

/**
 * Sends a logout only if the socket is still open, and otherwise does nothing.
 */
final class LogoutThread extends Thread {
    ClientGUI gui;
    Socket socket;
    DataOutputStream output;

    LogoutThread(ClientGUI clientGUI, Socket socket, DataOutputStream output) {
        gui = clientGUI;
        this.socket = socket;
        this.output = output;
    }

    @Override
    public final void run() {
        try {
            if (socket.isClosed()) {
                return;
            } else {

                System.out.println();
                System.out.println("A little rude to exit like that, but thats okay......");
                // The logout must go out before the output and socket are closed, since it needs
                // the open connection. No shutdownInput: on a TLS socket it throws before closing.
                gui.sendEncrypted("\\LOGOUT");
                System.out.println("I will proceed to clean up your mess");
                output.close();
                socket.close();
            }
        } catch (Exception e) {
            System.out.println(e);
        }

    }
}
