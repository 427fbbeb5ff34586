/*
 * Collects encoded frames and raw bytes in fixed-capacity byte arrays. A PacketBuffer fills one
 * array and refuses any append that would not fit, leaving itself unchanged. BufferChain links
 * BufferNode buffers and adds a node whenever the tail lacks room, so its appendBytes fails only
 * for null or empty arrays.
 */
package com.syrovia.packet;

import com.syrovia.common.DzArrays;

public class PacketBuffer {

	public PacketBuffer() {
		this(1000);
	}

	public PacketBuffer(int size) {
		buffer = new byte[size];
	}

	/**
	 * Capacity is at least 1000 bytes; min(size, _buffer.length) bytes are copied in, and a null
	 * source leaves the buffer empty.
	 */
	public PacketBuffer(byte[] _buffer, int size) {
		this(size > 1000 ? size : 1000);
		if (_buffer != null && size > 0) {
			if (size > _buffer.length)
				size = _buffer.length;

			DzArrays.arraycopy(buffer, 0, _buffer, 0, size);
			length = size;
		}
	}

	public byte[] getBuffer() {
		return buffer;
	}

	public int getLength() {
		return length;
	}

	/**
	 * Copies min(data.length, size) bytes and treats a negative size as zero; if they do not all
	 * fit, nothing is copied.
	 */
	public boolean appendBytes(byte[] data, int size) {
		if (data == null)
			return false;

		int s = Math.min(data.length, size);
		if (s < 0)
			s = 0;

		if (length + s > buffer.length)
			return false;

		DzArrays.arraycopy(buffer, length, data, 0, s);

		length = length + s;
		return true;
	}

	public boolean appendPacket(Packet packet) {
		if (packet == null)
			return false;

		// Space is checked against the encoded size before toBytes runs, so a frame is never
		// partly written.
		int size = packet.getEncodedSize();
		if (length + size > buffer.length)
			return false;

		DzArrays.arraycopy(buffer, length, packet.toBytes());
		length = length + size;
		return true;
	}

	public boolean appendByte(byte byte1) {
		// Appends a whole frame with an empty payload, not a single raw byte.
		return appendPacket(new Packet(byte1));
	}

	public boolean appendTwoBytes(byte byte1, byte byte2) {
		return appendPacket(new Packet(byte1, byte2));
	}

	/**
	 *
	 * @param command 命令。
	 * @param length 长度值。
	 * @param compact 根据长度值是否紧凑压缩计算包的长度。
	 * @return 是否添加进缓冲区。
	 */
	public boolean appendLength(byte command, short length, boolean compact) {
		// compact selects the isLe form of Packet's short constructor: 300 becomes the payload c1
		// 2c when true and 01 2c when false.
		return appendPacket(new Packet(command, length, compact));
	}

	public int getPosition() {
		return length;
	}

	public int getRemaining() {
		return buffer.length - length;
	}

	@Override
	public String toString() {
		return DzArrays.toHexString(buffer, 0, length, DzArrays.HexSeperator.WithOx);
	}

	public static class BufferChain {

		public BufferChain() {
		}

		protected BufferNode head;
		protected BufferNode tail;

		public BufferNode getHead() {
			return head;
		}

		/**
		 * 获取缓冲区个数。
		 * @return 缓冲区个数。
		 */
		public int countBuffers() {
			int count = 0;
			BufferNode p = getHead();
			while (p != null) {
				count++;
				p = p.getNext();
			}
			return count;
		}

		/**
		 * 获取当前所有数据的字节总数。
		 * @return 字节总数。
		 */
		public int countBytes() {
			int count = 0;
			BufferNode p = getHead();
			while (p != null) {
				count += p.getPosition();
				p = p.getNext();
			}
			return count;
		}

		public boolean isEmpty() {
			// Only the head is checked, so a chain whose first node is empty reports empty.
			if (head == null || head.length <= 0)
				return true;
			return false;
		}

		public boolean appendBytes(byte[] data, int size) {
			if (data == null || data.length <= 0)
				return false;

			if (size > data.length)
				size = data.length;

			// A new node gets max(size, 1000) bytes, so the append below always fits, and any room
			// left in the old tail stays unused; a 1500-byte chunk gets a node of exactly 1500.
			if (tail == null || size > tail.getRemaining()) {
				BufferNode node = new BufferNode(null, size);

				if (tail == null) {
					tail = node;
					head = node;
				} else {
					tail.next = node;
					tail = node;
				}
			}

			return tail.appendBytes(data, size);
		}

		public boolean appendPacket(Packet packet) {
			if (packet == null)
				return false;

			byte[] packetData = packet.toBytes();
			return appendBytes(packetData, packetData.length);
		}

		public boolean appendTwoBytes(byte byte1, byte byte2) {
			return appendPacket(new Packet(byte1, byte2));
		}

		public boolean appendBuffer(PacketBuffer buffer) {
			if (buffer == null)
				return false;

			// Copies only the filled part of the source buffer.
			return appendBytes(buffer.getBuffer(), buffer.getLength());
		}

		public boolean appendChain(BufferChain buffers) {
			if (buffers == null)
				return false;

			BufferNode p = buffers.getHead();
			while (p != null) {
				// Each node is copied by its filled length, and a failure stops the walk after the
				// earlier nodes have already been appended.
				if (! appendBuffer(p))
					return false;
				p = p.getNext();
			}

			return true;
		}
	}

	public static class BufferNode extends PacketBuffer {

		public BufferNode() {
		}

		public BufferNode(byte[] buffer, int size) {
			this(buffer, size, null);
		}

		public BufferNode(byte[] buffer, int size, BufferNode next) {
			super(buffer, size);
			this.next = next;
		}

		public BufferNode getNext() {
			return next;
		}

		protected BufferNode next = null;
	}

	public final byte[] buffer;
	protected int length = 0;
}
