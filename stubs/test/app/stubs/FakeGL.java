package app.stubs;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A stand-in for the device's OpenGL ES (the renderer is not rebuilt): a GL11 that draws nothing.
 * glGenTextures hands out texture names 1, 2, 3...; glGetIntegerv answers the viewport last set
 * (480x800 at first) and the largest texture size; glGetError answers GL_NO_ERROR; every other
 * call is taken and answers 0, false or null. The last MAX_CALLS calls are kept for tests as
 * readable lines, e.g. "glDrawArrays(4, 0, 12)"; a buffer shows its first values from its position.
 */
public final class FakeGL implements InvocationHandler {

	private static final int MAX_CALLS = 10000;

	private final Deque<String> calls = new ArrayDeque<>();
	private final int[] viewport = { 0, 0, 480, 800 };
	private int nextTexture = 1;

	public static GL11 create() {
		return (GL11) Proxy.newProxyInstance(FakeGL.class.getClassLoader(), new Class<?>[] { GL11.class }, new FakeGL());
	}

	/** The calls made on gl (made by create), oldest first. */
	public static List<String> calls(GL10 gl) {
		FakeGL fake = (FakeGL) Proxy.getInvocationHandler(gl);
		synchronized (fake) {
			return new ArrayList<>(fake.calls);
		}
	}

	@Override
	public synchronized Object invoke(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (method.getDeclaringClass() == Object.class) {
			switch (name) {
			case "equals": return proxy == args[0];
			case "hashCode": return System.identityHashCode(proxy);
			default: return "FakeGL";
			}
		}
		record(name, args);
		switch (name) {
		case "glGenTextures":
			for (int i = 0; i < (Integer) args[0]; i++) {
				put(args, i, nextTexture++);
			}
			return null;
		case "glViewport":
			for (int i = 0; i < 4; i++) {
				viewport[i] = (Integer) args[i];
			}
			return null;
		case "glGetIntegerv":
			int pname = (Integer) args[0];
			if (pname == GL11.GL_VIEWPORT) {
				for (int i = 0; i < 4; i++) {
					put(args, i, viewport[i]);
				}
			} else {
				put(args, 0, pname == GL10.GL_MAX_TEXTURE_SIZE ? 2048 : 0);
			}
			return null;
		case "glGetString":
			return "FakeGL";
		}
		Class<?> type = method.getReturnType();
		if (type == boolean.class) return false;
		if (type == int.class) return 0;
		if (type == float.class) return 0f;
		return null;
	}

	/** Writes value i of a call's output: args[1] is an int[] (at offset args[2]) or an IntBuffer. */
	private static void put(Object[] args, int i, int value) {
		if (args[1] instanceof int[]) {
			((int[]) args[1])[(Integer) args[2] + i] = value;
		} else {
			IntBuffer buffer = (IntBuffer) args[1];
			buffer.put(buffer.position() + i, value);
		}
	}

	private void record(String name, Object[] args) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; args != null && i < args.length; i++) {
			line.append(i > 0 ? ", " : "").append(show(args[i]));
		}
		calls.addLast(line.append(')').toString());
		if (calls.size() > MAX_CALLS) {
			calls.removeFirst();
		}
	}

	private static String show(Object arg) {
		if (arg instanceof FloatBuffer) {
			FloatBuffer b = (FloatBuffer) arg;
			float[] first = new float[Math.min(8, b.remaining())];
			for (int i = 0; i < first.length; i++) {
				first[i] = b.get(b.position() + i);
			}
			return Arrays.toString(first);
		}
		if (arg instanceof Buffer) {
			return arg.getClass().getSimpleName();
		}
		if (arg != null && arg.getClass().isArray()) {
			return arg.getClass().getComponentType() + "[" + Array.getLength(arg) + "]";
		}
		return String.valueOf(arg);
	}
}
