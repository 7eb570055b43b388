/*
 * Adapts file descriptors, files, file streams, print streams and selectable channels into
 * InputSource and OutputSource objects that hand out a byte channel and release their resources on
 * close. Descriptor-based sources wrap the descriptor in a SelectableFileChannel and share
 * SfcSource, which holds the channel, a flag to leave it open and extra Closeables released with
 * it. Null sources report end of stream on read and discard writes, and copy pumps every byte from
 * one source's channel into another's.
 */
package org.evvevex.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channel;
import java.nio.channels.Channels;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.WritableByteChannel;
import java.nio.channels.spi.SelectorProvider;

import sun.nio.ch.SelectableFileChannel;

public class Sources {
	/**
	 * The channel is closed when the source is closed; the two-argument form with false leaves it
	 * open.
	 */
	public static InputSource inputSource(FileDescriptor fd) {
		return new FdInputSource(fd);
	}
	
	public static InputSource inputSource(FileDescriptor fd, boolean close) {
		return new FdInputSource(fd, close);
	}
	
	/**
	 * Only the channel built on the stream's descriptor is registered; the stream object itself is
	 * not passed on for closing.
	 */
	public static InputSource inputSource(FileInputStream fis) throws IOException {
		return new FdInputSource(fis.getFD());
	}
	
	/**
	 * The stream opened here is registered as an extra closeable, so closing the source releases
	 * both it and the channel.
	 */
	public static InputSource inputSource(File file) throws IOException {
		FileInputStream fis = new FileInputStream(file);
		return new FdInputSource(fis.getFD(), fis);
	}
	
	public static InputSource nullInputSource() {
		return new NullInputSource();
	}
	
	/**
	 * Passes false so closing this source leaves the channel on standard input open; stdout and
	 * stderr below do the same.
	 */
	public static InputSource stdin() {
		return inputSource(FileDescriptor.in, false);
	}
	
	public static <C extends SelectableChannel & ReadableByteChannel> InputSource inputSource(C channel) {
		return new SFCInputSource<C>(channel);
	}
	
	public static OutputSource outputSource(FileDescriptor fd) {
		return new FdOutputSource(fd);
	}
	
	public static OutputSource outputSource(FileDescriptor fd, boolean close) {
		return new FdOutputSource(fd, close);
	}
	
	public static OutputSource outputSource(FileOutputStream fos) throws IOException {
		return new FdOutputSource(fos.getFD());
	}
	
	public static OutputSource outputSource(File file) throws IOException {
		FileOutputStream fos = new FileOutputStream(file);
		return new FdOutputSource(fos.getFD(), fos);
	}
	
	/**
	 * Reports no non-blocking support, builds a new channel over the stream on each getChannel
	 * call, and closes the stream only when close is true.
	 */
	public static OutputSource outputSource(final PrintStream ps, final boolean close) {
		return new OutputSource() {
			@Override
			public boolean canDoNonBlocking() {
				return false;
			}

			@Override
			public WritableByteChannel getChannel() {
				return Channels.newChannel(ps);
			}

			@Override
			public void close() {
				if (close)
					ps.close();
			}
		};
	}
	
	public static OutputSource outputSource(final PrintStream ps) {
		return outputSource(ps, false);
	}
	
	public static <C extends SelectableChannel & WritableByteChannel> OutputSource outputSource(C channel) {
		return new SFCOutputSource<C>(channel);
	}
	
	public static OutputSource nullOutputSource() {
		return new NullOutputSource();
	}
	
	public static OutputSource stdout() {
		return outputSource(FileDescriptor.out, false);
	}
	
	public static OutputSource stderr() {
		return outputSource(FileDescriptor.err, false);
	}
	
	/**
	 * Reads until the input channel returns -1 and closes neither source. flip exposes the bytes
	 * just read, the inner loop repeats write until all are drained, and compact moves any
	 * leftover to the front before the next read. A read or write returning 0 just sends the loop
	 * round again.
	 */
	public static void copy(InputSource is, OutputSource os) throws IOException {
		ReadableByteChannel inC = is.getChannel();
		WritableByteChannel outC = os.getChannel();
		ByteBuffer buffer = ByteBuffer.allocate(8192);
		
		for (int read = inC.read(buffer); read != -1; read = inC.read(buffer)) {
			buffer.flip();
			
			while (buffer.remaining() > 0)
				outC.write(buffer);
			
			buffer.compact();
		}
	}
	
	
	/**
	 * Close runs once: a second call throws ClosedSourceException. The channel is closed first
	 * when closeChannel is set, then the extra closeables in the order given; an IOException from
	 * any of them ends close early, leaving the rest unclosed.
	 */
	private static class SfcSource<C extends SelectableChannel> {
		private final C sfc;
		private final boolean closeChannel;
		private final Closeable[] toClose;
		private boolean isClosed;
		
		public SfcSource(C sfc, Closeable... toClose) {
			this(sfc, true, toClose);
		}
		
		public SfcSource(C sfc, boolean closeChannel, Closeable... toClose) {
			this.sfc = sfc;
			this.closeChannel = closeChannel;
			// A null or empty array is stored as null, which close then skips.
			if (toClose != null && toClose.length > 0)
				this.toClose = Collections.copy(toClose);
			else
				this.toClose = null;
			isClosed = false;
		}
		
		public final boolean canDoNonBlocking() {
			return true;
		}

		public final C getChannel() {
			return sfc;
		}

		public final void close() throws IOException {
			if (isClosed)
				throw new ClosedSourceException();
			isClosed = true;
			
			if (closeChannel)
				sfc.close();
			
			if (toClose != null)
				for (Closeable c : toClose)
					c.close();
		}
	}

	private static class SFCInputSource<C extends SelectableChannel & ReadableByteChannel> extends SfcSource<C> implements InputSource {
		public SFCInputSource(C c, Closeable... closeable) {
			super(c, closeable);
		}
		
		public SFCInputSource(C c, boolean closeChannel, Closeable... closeable) {
			super(c, closeChannel, closeable);
		}
	}
	
	private static class FdInputSource extends SFCInputSource<SelectableFileChannel> {
		public FdInputSource(FileDescriptor fd, Closeable... closeable) {
			super(new SelectableFileChannel(SelectorProvider.provider(), fd, true, false), closeable);
		}
		
		public FdInputSource(FileDescriptor fd, boolean closeChannel, Closeable... closeable) {
			super(new SelectableFileChannel(SelectorProvider.provider(), fd, true, false), closeChannel, closeable);
		}
	}
	
	private static class SFCOutputSource<C extends SelectableChannel & WritableByteChannel> extends SfcSource<C> implements OutputSource {
		public SFCOutputSource(C c, Closeable... closeable) {
			super(c, closeable);
		}
		
		public SFCOutputSource(C c, boolean closeChannel, Closeable... closeable) {
			super(c, closeChannel, closeable);
		}
	}
	
	private static class FdOutputSource extends SFCOutputSource<SelectableFileChannel> {
		public FdOutputSource(FileDescriptor fd, Closeable... closeable) {
			super(new SelectableFileChannel(SelectorProvider.provider(), fd, false, true), closeable);
		}
		
		public FdOutputSource(FileDescriptor fd, boolean close, Closeable... closeable) {
			super(new SelectableFileChannel(SelectorProvider.provider(), fd, false, true), close, closeable);
		}
	}
	
	/**
	 * Open flag shared by the null channels; closing twice throws ClosedChannelException.
	 */
	private static class ChannelImpl implements Channel {
		private boolean closed = false;
		
		public boolean isOpen() {
			return !closed;
		}

		public void close() throws IOException {
			if (closed)
				throw new ClosedChannelException();
			
			closed = true;
		}
	};
	
	private static class NullReadable extends ChannelImpl implements ReadableByteChannel {
		/**
		 * Reports end of stream at once and leaves dst untouched, so copying from a null input
		 * writes nothing.
		 */
		public int read(ByteBuffer dst) throws IOException {
			if (!isOpen())
				throw new ClosedChannelException();
			
			return -1;
		}
	};
	
	private static class NullWriteable extends ChannelImpl implements WritableByteChannel {
		/**
		 * Drains src one byte at a time, discarding each; a buffer with 5 bytes remaining returns
		 * 5 and is left with none.
		 */
		public int write(ByteBuffer src) throws IOException {
			if (!isOpen())
				throw new ClosedChannelException();
			
			int written = 0;
			while (src.remaining() > 0) {
				src.get();
				written++;
			}
			
			return written;
		}
	};
	
	private static class NullInputSource implements InputSource {
		@Override
		public boolean canDoNonBlocking() {
			return false;
		}

		@Override
		public ReadableByteChannel getChannel() {
			// Each call gets a fresh channel, so closing one never affects channels returned
			// later; closing the source itself does nothing.
			return new NullReadable();
		}

		@Override
		public void close() throws IOException {
		}
	}
	
	private static class NullOutputSource implements OutputSource {
		@Override
		public boolean canDoNonBlocking() {
			return false;
		}

		@Override
		public WritableByteChannel getChannel() {
			return new NullWriteable();
		}

		@Override
		public void close() throws IOException {
		}
	}
}
