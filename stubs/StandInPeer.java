/*
 * Stand-in for the game servers (type 1), map (fight) servers (type 2) and view servers that connect to
 * the center. Those are other programs and not part of this project; this one lets a user play them by hand.
 *
 *   mvn -q -B -DskipTests package
 *   java -cp "target/classes:target/lib/*" stubs/StandInPeer.java <host> <port>
 *
 * Each line of standard input is `<message class simple name> <payload in protobuf text format>`, e.g.
 * `ReqServerHeartbeatMessage` or `ReqRegisterServerMessage serverId: 101 serverType: 1`. The message classes
 * are the project's own, found by their static ID in the compiled classes. Every message that arrives is
 * printed; one carrying a validateId is answered with ResValidateMessage and that validateId, as a real peer does.
 */

import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;
import com.sh.centerServer.center.message.ResValidateMessage;
import com.sh.communication.NetworkChannelInitializer;
import com.sh.communication.NetworkConsumer;
import com.sh.communication.msg.AbstractMessage;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class StandInPeer implements NetworkConsumer {

    private static final Map<Integer, Class<? extends AbstractMessage>> BY_ID = new HashMap<>();

    private static final Map<String, Class<? extends AbstractMessage>> BY_NAME = new HashMap<>();

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java -cp \"target/classes:target/lib/*\" stubs/StandInPeer.java <host> <port>");
            System.exit(2);
        }
        scan();
        System.out.println(BY_ID.size() + " message classes found");
        NioEventLoopGroup group = new NioEventLoopGroup(1);
        Channel channel = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new NetworkChannelInitializer(id -> newMessage(BY_ID.get(id)), new StandInPeer()))
                .connect(args[0], Integer.parseInt(args[1])).sync().channel();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.isBlank()) {
                continue;
            }
            try {
                AbstractMessage msg = build(line.trim());
                channel.writeAndFlush(msg).sync();
                System.out.println("sent " + msg.getClass().getSimpleName());
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("malformed line, not sent: " + cause);
            }
        }
        channel.close().sync();
        group.shutdownGracefully();
    }

    /**
     * Finds every AbstractMessage subclass with a static ID among the classes in AbstractMessage's own folder.
     */
    private static void scan() throws Exception {
        Path root = Path.of(AbstractMessage.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class") && !p.toString().contains("$"))
                    .collect(Collectors.toList());
        }
        for (Path p : files) {
            String name = root.relativize(p).toString().replace(File.separatorChar, '.');
            try {
                Class<?> c = Class.forName(name.substring(0, name.length() - 6), false,
                        AbstractMessage.class.getClassLoader());
                if (AbstractMessage.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers())) {
                    BY_ID.put(c.getField("ID").getInt(null), c.asSubclass(AbstractMessage.class));
                    BY_NAME.put(c.getSimpleName(), c.asSubclass(AbstractMessage.class));
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                // not a message class with an ID
            }
        }
    }

    private static AbstractMessage newMessage(Class<? extends AbstractMessage> c) {
        try {
            return c == null ? null : c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the message a line names; its payload goes through the class's one setter taking a protobuf message.
     */
    private static AbstractMessage build(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        Class<? extends AbstractMessage> c = BY_NAME.get(parts[0]);
        if (c == null) {
            throw new IllegalArgumentException("no message class " + parts[0]);
        }
        AbstractMessage msg = newMessage(c);
        String text = parts.length > 1 ? parts[1] : "";
        Method setter = payloadMethod(c, true);
        if (setter == null) {
            if (!text.isBlank()) {
                throw new IllegalArgumentException(parts[0] + " has no payload");
            }
            return msg;
        }
        Message.Builder builder = (Message.Builder) setter.getParameterTypes()[0].getMethod("newBuilder").invoke(null);
        TextFormat.merge(text, builder);
        setter.invoke(msg, builder.build());
        return msg;
    }

    private static Method payloadMethod(Class<?> c, boolean setter) {
        for (Method m : c.getMethods()) {
            Class<?> type = setter ? (m.getParameterCount() == 1 ? m.getParameterTypes()[0] : null)
                    : (m.getParameterCount() == 0 ? m.getReturnType() : null);
            if (type != null && Message.class.isAssignableFrom(type) && m.getName().startsWith(setter ? "set" : "get")) {
                return m;
            }
        }
        return null;
    }

    @Override
    public void consume(AbstractMessage msg, Channel channel) {
        String text = "";
        Method getter = payloadMethod(msg.getClass(), false);
        try {
            Object payload = getter == null ? null : getter.invoke(msg);
            if (payload != null) {
                text = TextFormat.printer().escapingNonAscii(false).shortDebugString((Message) payload);
            }
        } catch (ReflectiveOperationException e) {
            text = e.toString();
        }
        System.out.println("<- " + msg.getClass().getSimpleName() + " validateId=" + msg.getValidateId() + " " + text);
        if (msg.getValidateId() != 0 && !(msg instanceof ResValidateMessage)) {
            ResValidateMessage ack = new ResValidateMessage();
            ack.setValidateId(msg.getValidateId());
            channel.writeAndFlush(ack);
        }
    }

    @Override
    public void connected(Channel channel) {
        System.out.println("connected to " + channel.remoteAddress());
    }

    @Override
    public void disconnected(Channel channel) {
        System.out.println("disconnected from " + channel.remoteAddress());
        System.exit(0);
    }

    @Override
    public void exceptionOccurred(Channel channel, Throwable throwable) {
        System.out.println("error: " + throwable);
    }
}
