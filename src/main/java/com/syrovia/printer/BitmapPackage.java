/*
 * Converts an Android Bitmap into a chain of printer command packets. printBitmap runs
 * applyBundle, renderBitmap and finish in turn. applyBundle opens a fresh buffer with a start
 * opcode, a placeholder packet and optional one-byte settings. renderBitmap thresholds pixels into
 * rows of one bit per dot and passes them to queueRow, and finish flushes the pending run and
 * writes the measured dot peaks over the placeholder. Blank rows merge into feed commands and
 * identical consecutive rows merge into one print command with a repeat count, using lineAction,
 * pendingRow and pendingLines as shared state.
 */
package com.syrovia.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.common.ByteUtils;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.Logger;
import com.syrovia.packet.Packet;
import com.syrovia.packet.PacketBuffer;

import java.util.Arrays;

/**
 * 图片指令包<br>
 * 此类不做线程安全处理<br>
 */
public class BitmapPackage {
    public static final Logger log = Logger.getLogger("Bluetooth.BitmapPackage");

    /**
     * countBits indexes this table with a byte's unsigned value, and emitRun sums the results over
     * a row to get the dot count it passes to recordDots.
     */
    public static final int[] BIT_COUNTS = new int[]{0, 1, 1, 2, 1, 2, 2, 3, 1, 2, 2, 3, 2, 3, 3, 4, 1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, 1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, 2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, 1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, 2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, 2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, 3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, 1, 2, 2, 3, 2, 3, 3, 4, 2, 3, 3, 4, 3, 4, 4, 5, 2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, 2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, 3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, 2, 3, 3, 4, 3, 4, 4, 5, 3, 4, 4, 5, 4, 5, 5, 6, 3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, 3, 4, 4, 5, 4, 5, 5, 6, 4, 5, 5, 6, 5, 6, 6, 7, 4, 5, 5, 6, 5, 6, 6, 7, 5, 6, 6, 7, 6, 7, 7, 8};

    protected PacketBuffer.BufferChain buffer;

    /**
     * None means no job is open (before applyBundle or after finish) and rows are refused. Line
     * means pendingLines blank lines are waiting. Print means pendingRow is waiting to be sent
     * pendingLines times.
     */
    protected LineAction lineAction;
    protected byte[] pendingRow;
    protected int pendingLines, headerOffset;

    protected final int printerDpi, printerWidth;
    protected int byteWidth = 48;
    protected DzBitmap.Direction direction = DzBitmap.Direction.Normal;

    /**
     * Ring of dot counts for the most recent bitCache.length lines; cacheValue holds their sum and
     * cacheIndex the slot to overwrite next.
     */
    protected int[] bitCache;
    protected int cacheIndex, cacheValue;

    protected int threshold = 192;

    /**
     * finish writes maxSfDots, the highest dot count of one row, and maxLeDots, the highest
     * bitCache window average, into the header packet; the other counters are only logged.
     */
    protected int maxSfDots = 0;
    protected int maxLeDots = 0;
    protected int minSfDots = 0;
    protected int totalDots = 0;
    protected int leftMargin = 0;
    protected int rightMarginPx = 0;
    protected int topMarginPx = 0;
    protected int bottomMarginPx = 0;

    protected int maxLine = 0;
    protected int sumLines = 0;
    protected int maxPrint = 0;
    protected int sumPrints = 0;

    /**
     * Rounds the dot width up to whole bytes, so 390 dots gives 49; lineAction None refuses rows
     * until applyBundle opens a job.
     */
    public BitmapPackage(IDzPrinter2.PrinterParam param) {
        printerDpi = param.printerDPI;
        printerWidth = param.printerWidth;
        byteWidth = (printerWidth + 7) / 8;
        lineAction = LineAction.None;
    }

    /**
     * The order matters: applyBundle opens the buffer and the Line state that queueRow needs, and
     * finish flushes the last run and patches the header.
     */
    public boolean printBitmap(Bitmap image, Bundle extras) {
        applyBundle(extras);
        if (!renderBitmap(image)) return false;
        if (!finish()) return false;
        return true;
    }

    protected void applyBundle(Bundle extras) {
        if (extras == null) extras = new Bundle();
        log.info("Start BitmapPackage");
        if (log.isVerboseEnabled()) {
            log.verbose(extras.toString());
            log.verbose("PrinterDPI   : " + printerDpi);
            log.verbose("PrinterWidth : " + printerWidth);
        }

        buffer = new PacketBuffer.BufferChain();

        // 右、上、下边距
        int v = extras.getInt("RIGHT_MARGIN_01MM", -1);
        // A value in hundredths of a millimetre takes precedence over the pixel key; at 203 dpi,
        // 500 gives round(5 × 7.992) = 40 pixels. With neither key present, -1 is clamped to 0.
        rightMarginPx = Math.max(0, v < 0 ? extras.getInt("RIGHT_MARGIN_PX", -1) : Math.round(v / 100f * (printerDpi / 25.4f)));
        v = extras.getInt("TOP_MARGIN_01MM", -1);
        topMarginPx = Math.max(0, v < 0 ? extras.getInt("TOP_MARGIN_PX", -1) : Math.round(v / 100f * (printerDpi / 25.4f)));
        v = extras.getInt("BOTTOM_MARGIN_01MM", -1);
        bottomMarginPx = Math.max(0, v < 0 ? extras.getInt("BOTTOM_MARGIN_PX", -1) : Math.round(v / 100f * (printerDpi / 25.4f)));

        lineAction = LineAction.Line;
        // The top margin becomes the first blank run, sent once a dark row or finish flushes it.
        pendingLines = topMarginPx + 0;

        // The window covers about 3 mm of lines: at 203 dpi, 203 × 3 / 25.4 + 0.5 = 24.48, which
        // gives 24 slots.
        bitCache = new int[(int) (printerDpi * 3 / 25.4 + 0.5)];
        cacheValue = 0;
        cacheIndex = 0;

        maxSfDots = 0;
        maxLeDots = 0;
        minSfDots = 0;
        totalDots = 0;
        maxLine = 0;
        sumLines = 0;
        maxPrint = 0;
        sumPrints = 0;

        // Opcode 32 goes first. headerOffset is read after it and before packet 37 is appended, so
        // it marks the start of that packet, whose two 0x4000 values are placeholders that finish
        // overwrites.
        addOpcode((byte) 32);
        headerOffset = buffer.getHead().getLength();
        byte[] s = new byte[4];
        Packet.writeLength(s, 0, (short) (0x4000));
        Packet.writeLength(s, 2, (short) (0x4000));
        addCommand(new Packet((byte) 37, s));

        // Each optional setting is sent only when present and within 0 to 255, since it travels as
        // one byte.
        if ((v = extras.getInt("PRINT_QUALITY", -1)) >= 0 && v <= 255)
            addOpcodeWithArg((byte) 70, (byte) v);
        if ((v = extras.getInt("PRINT_DENSITY", -1)) >= 0 && v <= 255)
            addOpcodeWithArg((byte) 67, (byte) v);
        if ((v = extras.getInt("PRINT_SPEED", -1)) >= 0 && v <= 255)
            addOpcodeWithArg((byte) 68, (byte) v);
        if ((v = extras.getInt("GAP_TYPE", -1)) >= 0 && v <= 255)
            addOpcodeWithArg((byte) 66, (byte) v);
        if ((v = extras.getInt("GAP_LENGTH", -1)) >= 0 && v <= 255)
            addOpcodeWithArg((byte) 69, (byte) v);
        if ((v = extras.getInt("MOTOR_MODE", -1)) >= 0 && v <= 255)
            addOpcodeWithArg((byte) 71, (byte) v);

        if ((v = extras.getInt("PRINT_DIRECTION", -1)) >= 0) {
            direction = DzBitmap.Direction.valueOf(v);
        } else {
            direction = DzBitmap.Direction.Normal;
        }
        log.verbose("Direction    : " + direction.toString());

        // Only 1 to 254 is accepted; anything else, including a missing key, resets to 192.
        if ((v = extras.getInt("IMAGE_THRESHOLD", -1)) > 0 && v < 255) {
            threshold = v;
        } else {
            threshold = 192;
        }
        log.verbose("Threshold    : " + threshold);
    }

    protected boolean renderBitmap(Bitmap image) {
        if (image == null) return false;

        Bitmap bmp = DzBitmap.transform(image, direction, Bitmap.Config.ARGB_8888);
        if (bmp == null) return false;

        int rightMargin = leftMargin + rightMarginPx;
        // The width announced by opcode 39 includes the right margin and is capped at the printer
        // width, so a 300-pixel image with a 20-pixel margin gives (320 + 7) / 8 = 40 bytes.
        int w = ((bmp.getWidth() + rightMargin + 7) / 8);
        // 位图宽度大于打印机宽度时按打印机宽度算
        if (w > (printerWidth + 7) / 8) w = (printerWidth + 7) / 8;
        int len = (bmp.getWidth() + 7) / 8;
        int height = bmp.getHeight();
        int pixelWidth;
        // Wider images are cropped to byteWidth*8 pixels. Narrower images shrink byteWidth for
        // the rows of this call; each call starts again from the printer's width.
        byteWidth = (printerWidth + 7) / 8;
        if (len > byteWidth) {
            pixelWidth = byteWidth * 8;
        } else {
            byteWidth = len;
            pixelWidth = bmp.getWidth();
        }

        addOpcodeWithValue((byte) 39, (short) w, true);
        // The announced height counts the top and bottom margin lines that feedBlank adds around
        // the image.
        addOpcodeWithValue((byte) 38, (short) (topMarginPx + height + bottomMarginPx), true);

        int pixels[] = new int[pixelWidth * height];
        // Using pixelWidth as the stride reads only the left pixelWidth columns, which crops an
        // image wider than the printer.
        bmp.getPixels(pixels, 0, pixelWidth, 0, 0, pixelWidth, height);
        if (bmp != image) bmp.recycle();

        int y, x;
        for (y = 0; y < height; ++y) {
            // A new array per row is required, because queueRow may keep the array itself as
            // pendingRow.
            byte[] s = new byte[byteWidth];
            for (x = 0; x < pixelWidth; ++x) {
                if (DzBitmap.toGray(pixels[y * pixelWidth + x]) <= threshold) {
                    // Bits are packed most significant first: x = 10 sets mask 128 >>> 2 = 0x20 in
                    // byte 1.
                    s[x / 8] |= (128 >>> (x % 8));
                }
            }
            addRow(s);
        }
        return true;
    }

    /**
     * In Line state the lines extend the blank run. In Print state the pending row run is emitted
     * and a blank run of these lines begins. In None state the call fails.
     */
    protected boolean feedLines(int lines) {
        switch (lineAction) {
            case Line:
                pendingLines += lines;
                break;
            case Print:
                emitRun(pendingRow, pendingLines);
                pendingRow = null;
                pendingLines = lines;
                lineAction = LineAction.Line;
                break;
            default:
                return false;
        }
        return true;
    }

    protected boolean addRow(byte[] s) {
        return queueRow(s, 1);
    }

    /**
     * Rows wider than byteWidth are cut to it. An all-zero row goes to feedLines, and a row equal
     * to pendingRow only raises its count. Any other row flushes the pending run or blank lines
     * and becomes the new pendingRow.
     */
    protected boolean queueRow(byte[] row, int lines) {
        if (lineAction == LineAction.None) return false;
        if (row.length > byteWidth) {
            byte[] s;
            DzArrays.arraycopy((s = new byte[byteWidth]), 0, row, 0, byteWidth);
            row = s;
        }
        int n = row.length - 1;
        while (n >= 0 && row[n] == 0) --n;
        if (n < 0) return feedLines(lines);
        switch (lineAction) {
            case Print:
                if (Arrays.equals(pendingRow, row)) {
                    pendingLines += lines;
                    return true;
                }
                emitRun(pendingRow, pendingLines);
                break;
            case Line:
                feedBlank(pendingLines);
                break;
            default:    // This should never happen
                return false;
        }
        lineAction = LineAction.Print;
        pendingRow = row;
        pendingLines = lines;
        return true;
    }

    /**
     * Returns false when no job is open, such as a second call after a completed job.
     */
    protected boolean finish() {
        switch (lineAction) {
            case Print:
                emitRun(pendingRow, pendingLines);
                pendingRow = null;
                feedBlank(bottomMarginPx);
                break;
            case Line:
                feedBlank(pendingLines + bottomMarginPx);
                break;
            default:    // This should never happen
                return false;
        }
        lineAction = LineAction.None;
        byte[] s = new byte[4];
        // The rebuilt packet has the same 4-byte payload as the placeholder, so copying it at
        // headerOffset overwrites it without shifting later bytes; a maxSfDots of 120 gives
        // 0x4078.
        Packet.writeLength(s, 0, (short) (0x4000 + maxSfDots));
        Packet.writeLength(s, 2, (short) (0x4000 + maxLeDots));
        s = new Packet((byte) 37, s).toBytes();
        DzArrays.arraycopy(buffer.getHead().getBuffer(), headerOffset, s);

        addOpcode((byte) 40);
        if (log.isVerboseEnabled()) {
            log.verbose("Byte Width   : " + byteWidth);
            log.verbose("Buffer Count : " + buffer.countBuffers());
            log.verbose(" MaxSfDots   : " + maxSfDots);
            log.verbose(" MaxLEDots   : " + maxLeDots);
            log.verbose(" MinSfDots   : " + minSfDots);
            log.verbose(" TotalDots   : " + totalDots);
            log.verbose(" MaxLine     : " + maxLine);
            log.verbose(" SumLines    : " + sumLines);
            log.verbose(" MaxPrint    : " + maxPrint);
            log.verbose(" SumPrints   : " + sumPrints);
        }
        log.info(" Total Bytes : " + buffer.countBytes());
        log.info("End   BitmapPackage");
        return true;
    }

    public PacketBuffer.BufferChain getBuffer() {
        if (buffer == null || buffer.isEmpty()) return null;
        return buffer;
    }

    @Override
    public String toString() {
        if (buffer == null || buffer.isEmpty()) return "Empty Bitmap Package";
        return "Bitmap Buffer Count : " + buffer.countBuffers() + ", Total Bytes : " + buffer.countBytes();
    }

    /**
     * Each opcode 34 carries its line count minus one, so one command covers at most 16384 lines:
     * 20000 lines give 0x3FFF for 16384, then 3615 for the remaining 3616.
     */
    protected void feedBlank(int feedLines) {
        if (feedLines <= 0) return;
        recordDots(0, feedLines);
        if (maxLine < feedLines) maxLine = feedLines;
        sumLines += feedLines;
        while (feedLines > 0x3FFF) {
            addOpcodeWithValue((byte) 34, (short) 0x3FFF, true);
            feedLines -= 0x4000;
        }
        if (feedLines > 0) {
            addOpcodeWithValue((byte) 34, (short) (feedLines - 1), true);
        }

    }

    /**
     * Sends only the bytes between the leading and trailing zero bytes, with the leading-zero
     * count as a byte offset; {0, 0, 0xF0, 0x0F, 0} gives offset 2, two payload bytes and 8 dots.
     */
    protected void emitRun(byte[] row, int lines) {
        if (lines <= 0) return;
        int leadingZeros = 0;
        {
            int i = 0;
            while (i < row.length && row[i] == 0) {
                ++leadingZeros;
                ++i;
            }
        }
        // Row is all zeros
        if (leadingZeros >= row.length) {
            feedBlank(lines);
            return;
        }

        int trailingZeros = 0;
        int i = row.length - 1;

        while (i >= 0 && row[i] == 0) {
            ++trailingZeros;
            --i;
        }
        int len = row.length - leadingZeros - trailingZeros;

        int totalBits = 0;
        for (int k = leadingZeros; k < leadingZeros + len; ++k) {
            totalBits += countBits(row[k]);
        }
        recordDots(totalBits, lines);

        if (maxPrint < lines) maxPrint = lines;
        sumPrints += lines;

        byte[] s = new byte[4];
        int off = Packet.writeLength(s, 0, (short) 0x3FFF);
        off = Packet.writeLength(s, off, (short) leadingZeros);
        // s already holds 0x3FFF and the offset, so each packet in this loop covers 16384 lines; s
        // is then rewritten with the remainder minus one.
        while (lines > 0x3FFF) {
            addCommand(new Packet((byte) 33, s, 0, off, row, leadingZeros, leadingZeros + len));
            lines -= 0x4000;
        }
        if (lines > 0) {
            off = Packet.writeLength(s, 0, (short) (lines - 1));
            off = Packet.writeLength(s, off, (short) leadingZeros);
            addCommand(new Packet((byte) 33, s, 0, off, row, leadingZeros, leadingZeros + len));
        }
    }

    /**
     * Tracks the peak and the smallest nonzero dots per row, the dot total, and a sliding window
     * average. A run at least as long as the window fills the window outright, and a shorter run
     * replaces the oldest entries one per line. A 24-slot window of zeros followed by 6 lines of
     * 48 dots gives 288 / 24 = 12.
     */
    protected void recordDots(int onDots, int lines) {
        if (maxSfDots < onDots) {
            maxSfDots = onDots;
        }
        if (onDots > 0) {
            if (minSfDots == 0 || minSfDots > onDots) {
                minSfDots = onDots;
            }
        }
        totalDots += lines * onDots;
        if (lines >= bitCache.length) {
            for (int i = 0; i < bitCache.length; ++i) {
                bitCache[i] = onDots;
            }
            cacheValue = bitCache.length * onDots;
            if (maxLeDots < onDots) maxLeDots = onDots;
        } else {
            cacheValue += lines * onDots;
            for (int i = 0; i < lines; ++i) {
                cacheValue -= bitCache[cacheIndex];
                bitCache[cacheIndex] = onDots;
                if (++cacheIndex >= bitCache.length) {
                    cacheIndex = 0;
                }
            }
            int v = cacheValue / bitCache.length;
            if (maxLeDots < v) maxLeDots = v;
        }
    }

    protected void addCommand(Packet data) {
        buffer.appendPacket(data);
    }

    protected void addOpcode(byte opcode) {
        addCommand(new Packet(opcode));
    }

    protected void addOpcodeWithArg(byte opcode, byte value) {
        addCommand(new Packet(opcode, value));
    }

    protected void addOpcodeWithValue(byte opcode, short value, boolean LE) {
        addCommand(new Packet(opcode, value, LE));
    }

    protected enum LineAction {None, Line, Print}

    /**
     * The byte goes through ByteUtils.toUnsigned because a Java byte can be negative and could not
     * index the table directly.
     */
    public static final int countBits(byte b) {
        return BIT_COUNTS[ByteUtils.toUnsigned(b)];
    }
}
