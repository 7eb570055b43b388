/*
 * Checks Sources end to end on real files: copying between file, PrintStream and null sources, the
 * rules for closing, and selecting on a source opened from a FIFO's descriptor.
 */
package org.evvevex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.file.Files;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SourcesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private File fileOf(byte[] data) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), data);
		return f;
	}
	
	@Test
	public void copiesFileToFile() throws Exception {
		// More than the copy buffer holds, so several reads are needed.
		byte[] data = new byte[20000];
		// A fixed seed keeps the data the same on every run.
		new Random(1).nextBytes(data);
		File to = tmp.newFile();
		
		InputSource in = Sources.inputSource(fileOf(data));
		OutputSource out = Sources.outputSource(to);
		Sources.copy(in, out);
		in.close();
		out.close();
		
		assertArrayEquals(data, Files.readAllBytes(to.toPath()));
	}
	
	@Test
	public void copiesIntoPrintStreamAndNullSources() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bytes);
		File from = fileOf("hello".getBytes());
		
		Sources.copy(Sources.inputSource(from), Sources.outputSource(ps));
		// The null input adds nothing and the null output drops its bytes, so "hello" shows up
		// exactly once.
		Sources.copy(Sources.nullInputSource(), Sources.outputSource(ps));
		Sources.copy(Sources.inputSource(from), Sources.nullOutputSource());
		ps.flush();
		
		assertEquals("hello", bytes.toString());
	}
	
	@Test
	public void closeRules() throws Exception {
		InputSource in = Sources.inputSource(fileOf(new byte[1]));
		in.close();
		// A second close of the same source throws.
		assertThrows(ClosedSourceException.class, () -> in.close());
		
		Sources.stdin().close();
		// Closing the stdin source leaves the process's standard input descriptor open.
		assertTrue(FileDescriptor.in.valid());
	}
	
	@Test
	public void descriptorSourceSelectsWhenDataArrives() throws Exception {
		File fifo = new File(tmp.getRoot(), "fifo");
		// Needs the mkfifo command, and start throws if it can't be run.
		assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
		
		// Opened read-write, so the open does not wait for a writer.
		try (RandomAccessFile raf = new RandomAccessFile(fifo, "rw"); Selector selector = Selector.open()) {
			InputSource in = Sources.inputSource(raf.getFD());
			assertTrue(in.canDoNonBlocking());
			SelectableChannel channel = (SelectableChannel) in.getChannel();
			channel.configureBlocking(false);
			channel.register(selector, SelectionKey.OP_READ);
			ByteBuffer buffer = ByteBuffer.allocate(16);
			
			// Nothing has been written yet, so no key is ready and the non-blocking read returns 0
			// bytes.
			assertEquals(0, selector.selectNow());
			assertEquals(0, in.getChannel().read(buffer));
			
			raf.write("hi".getBytes());
			// The two bytes written through the same FIFO make the one registered key ready within
			// five seconds, and the read takes both of them.
			assertEquals(1, selector.select(5000));
			assertEquals(2, in.getChannel().read(buffer));
			in.close();
		}
	}
}
