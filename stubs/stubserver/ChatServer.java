// Stands in for the app's XMPP chat server: localhost only, SASL PLAIN with user id + access token (asked of the ApiServer), resource binding, stream management acks (XEP-0198), chat and group messages routed to online users and kept per receiver.
package stubserver;

import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jxmpp.jid.impl.JidCreate;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatServer {
    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String SM = "urn:xmpp:sm:3";

    private final ApiServer api;
    private final ServerSocket serverSocket;
    private final String domain;
    private final List<Session> sessions = new ArrayList<>();
    private final Map<String, List<Message>> kept = new HashMap<>(); // bare jid (user or room) -> messages

    private class Session {
        final Socket socket;
        final Writer out;
        String userId, jid;
        int handled = -1; // stanzas handled since stream management was enabled, -1 before

        Session(Socket socket) throws IOException {
            this.socket = socket;
            out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
        }

        synchronized void write(CharSequence xml) throws IOException {
            out.write(xml.toString());
            out.flush();
        }
    }

    ChatServer(ApiServer api, String domain) throws IOException {
        this.api = api;
        this.domain = domain;
        serverSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Session session = new Session(serverSocket.accept());
                    new Thread(() -> serve(session), "chat-session").start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "chat-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    // Messages the server took for this user or room, oldest first.
    public synchronized List<Message> kept(String bareJid) {
        return new ArrayList<>(kept.getOrDefault(bareJid, new ArrayList<>()));
    }

    void stop() {
        try {
            serverSocket.close();
            for (Session s : sessionsCopy()) {
                s.socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    private synchronized List<Session> sessionsCopy() {
        return new ArrayList<>(sessions);
    }

    private void serve(Session s) {
        synchronized (this) {
            sessions.add(s);
        }
        try {
            XmlPullParser parser = PacketParserUtils.newXmppParser(new InputStreamReader(s.socket.getInputStream(), StandardCharsets.UTF_8));
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "stream": // opened, or restarted after authentication
                        s.write("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' from='" + domain
                                + "' id='" + Long.toHexString(System.nanoTime()) + "' version='1.0'><stream:features>"
                                + (s.userId == null ? "<mechanisms xmlns='" + SASL + "'><mechanism>PLAIN</mechanism></mechanisms>"
                                : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><sm xmlns='" + SM + "'/>") + "</stream:features>");
                        break;
                    case "auth": {
                        // PLAIN: authzid \0 user id \0 access token
                        String[] plain = new String(Base64.getDecoder().decode(parser.nextText().trim()), StandardCharsets.UTF_8).split("\0");
                        if (plain.length == 3 && api.isAccessToken(plain[1], plain[2])) {
                            s.userId = plain[1];
                            s.write("<success xmlns='" + SASL + "'/>");
                        } else {
                            s.write("<failure xmlns='" + SASL + "'><not-authorized/></failure>");
                        }
                        break;
                    }
                    case "enable":
                        s.handled = 0;
                        s.write("<enabled xmlns='" + SM + "'/>");
                        break;
                    case "r":
                        s.write("<a xmlns='" + SM + "' h='" + s.handled + "'/>");
                        break;
                    case "a":
                        break;
                    default:
                        handle(s, PacketParserUtils.parseStanza(parser));
                        if (s.handled >= 0) {
                            s.handled++;
                        }
                }
            }
        } catch (Exception e) {
            // connection gone or broken stream: the session ends
        } finally {
            synchronized (this) {
                sessions.remove(s);
            }
            try {
                s.socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void handle(Session s, Stanza stanza) throws Exception {
        if (s.jid == null && !(stanza instanceof Bind)) {
            return; // nothing before binding
        }
        if (stanza instanceof Bind) {
            Bind bind = (Bind) stanza;
            s.jid = s.userId + "@" + domain + "/" + (bind.getResource() == null ? "res" : bind.getResource());
            Bind result = Bind.newResult(JidCreate.entityFullFrom(s.jid));
            result.setStanzaId(bind.getStanzaId());
            s.write(result.toXML(null));
        } else if (stanza instanceof IQ && (((IQ) stanza).getType() == IQ.Type.get || ((IQ) stanza).getType() == IQ.Type.set)) {
            s.write(IQ.createErrorResponse((IQ) stanza, StanzaError.Condition.service_unavailable).toXML(null));
        } else if (stanza instanceof Message && stanza.getTo() != null) {
            Message message = (Message) stanza;
            message.setFrom(JidCreate.from(s.jid));
            String to = message.getTo().asBareJid().toString();
            List<String> receivers = new ArrayList<>();
            if (message.getType() == Message.Type.groupchat) {
                // a group: its members on the API server
                ApiServer.Room room = api.room(message.getTo().getLocalpartOrNull().toString());
                if (room != null) {
                    receivers.addAll(room.members.keySet());
                }
            } else {
                receivers.add(message.getTo().getLocalpartOrNull().toString());
            }
            synchronized (this) {
                kept.computeIfAbsent(to, k -> new ArrayList<>()).add(message);
            }
            for (Session other : sessionsCopy()) {
                if (other != s && receivers.contains(other.userId) && other.jid != null) {
                    other.write(message.toXML(null));
                }
            }
        }
    }
}
