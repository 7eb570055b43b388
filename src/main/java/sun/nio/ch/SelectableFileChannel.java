package sun.nio.ch;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.WritableByteChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.nio.channels.spi.SelectorProvider;

/**
 * A selectable channel over any file descriptor, such as a pipe, a FIFO or a terminal. It lives
 * in sun.nio.ch because the JDK's selectors take only SelChImpl channels, so it must be patched
 * into java.base (--patch-module) and its package exported (--add-exports) to be used.
 */
public class SelectableFileChannel extends AbstractSelectableChannel implements SelChImpl, ReadableByteChannel, WritableByteChannel {
	/**
	 * One dispatcher is shared by every instance; it holds no per-channel state here.
	 */
	private static final NativeDispatcher nd = new FileDispatcherImpl();
	
	private final FileDescriptor fd;
	private final int fdVal;
	private final boolean readable, writable;
	private boolean killed;
	
	public SelectableFileChannel(SelectorProvider provider, FileDescriptor fd, boolean readable, boolean writable) {
		super(provider);
		this.fd = fd;
		// Read once here, since the selector polls by this int through getFDVal.
		this.fdVal = IOUtil.fdVal(fd);
		this.readable = readable;
		this.writable = writable;
	}

	public FileDescriptor getFD() {
		return fd;
	}

	public int getFDVal() {
		return fdVal;
	}

	@Override
	public int validOps() {
		// Registering a read-only channel for OP_WRITE fails, because register rejects ops outside
		// validOps.
		return (readable ? SelectionKey.OP_READ : 0) | (writable ? SelectionKey.OP_WRITE : 0);
	}

	public int read(ByteBuffer dst) throws IOException {
		if (!readable)
			throw new NonReadableChannelException();
		int n = 0;
		try {
			begin();
			// In non-blocking mode IOUtil answers UNAVAILABLE, which normalize turns into 0.
			do {
				// Position -1 reads at the descriptor's current offset; an interrupted call is
				// retried only while the channel is open.
				n = IOUtil.read(fd, dst, -1, nd);
			} while (n == IOStatus.INTERRUPTED && isOpen());
		} finally {
			// Data or end of stream counts as completed; otherwise end throws if the channel was
			// closed meanwhile.
			end(n > 0 || n == IOStatus.EOF);
		}
		return IOStatus.normalize(n);
	}

	public int write(ByteBuffer src) throws IOException {
		if (!writable)
			throw new NonWritableChannelException();
		int n = 0;
		try {
			begin();
			do {
				n = IOUtil.write(fd, src, -1, nd);
			} while (n == IOStatus.INTERRUPTED && isOpen());
		} finally {
			// Unlike read, only bytes written count as completed.
			end(n > 0);
		}
		return IOStatus.normalize(n);
	}

	@Override
	protected void implConfigureBlocking(boolean block) throws IOException {
		IOUtil.configureBlocking(fd, block);
	}

	/**
	 * While registered, the descriptor is released later, by kill, once the selector has dropped
	 * it.
	 */
	@Override
	protected void implCloseSelectableChannel() throws IOException {
		if (!isRegistered())
			kill();
	}

	public synchronized void kill() throws IOException {
		// The flag makes the descriptor close at most once, whichever path calls kill first.
		if (!killed) {
			killed = true;
			nd.close(fd);
		}
	}

	public boolean translateAndUpdateReadyOps(int ops, SelectionKeyImpl ski) {
		return translateReadyOps(ops, ski.nioReadyOps(), ski);
	}

	public boolean translateAndSetReadyOps(int ops, SelectionKeyImpl ski) {
		// Starts from 0, so earlier ready ops are replaced; the update form ORs into them.
		return translateReadyOps(ops, 0, ski);
	}

	private boolean translateReadyOps(int ops, int initialOps, SelectionKeyImpl ski) {
		int interest = ski.nioInterestOps();
		int oldOps = ski.nioReadyOps();
		int newOps = initialOps;
		if ((ops & Net.POLLNVAL) != 0)
			throw new Error("POLLNVAL detected");
		// An error or hang-up wakes every operation of interest, so the next call sees it.
		if ((ops & (Net.POLLERR | Net.POLLHUP)) != 0)
			newOps = interest;
		if ((ops & Net.POLLIN) != 0)
			newOps |= interest & SelectionKey.OP_READ;
		if ((ops & Net.POLLOUT) != 0)
			newOps |= interest & SelectionKey.OP_WRITE;
		ski.nioReadyOps(newOps);
		// True only when an op became ready that was not before: old OP_READ, new OP_READ|OP_WRITE
		// gives true.
		return (newOps & ~oldOps) != 0;
	}

	/**
	 * Only read and write map to poll events; other bits are dropped.
	 */
	public int translateInterestOps(int ops) {
		int newOps = 0;
		if ((ops & SelectionKey.OP_READ) != 0)
			newOps |= Net.POLLIN;
		if ((ops & SelectionKey.OP_WRITE) != 0)
			newOps |= Net.POLLOUT;
		return newOps;
	}
}
