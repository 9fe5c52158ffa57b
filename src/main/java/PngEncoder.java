/*
 * encode lays out the PNG as signature, IHDR, one IDAT and IEND, each chunk written by writeChunk
 * with a big-endian length and a CRC-32 from updateCrc. The pixel rows go into a zlib stream of
 * stored blocks, closed by an Adler-32 of the raw rows.
 */
import java.io.ByteArrayOutputStream;

/**
 * Writes ARGB pixels as an 8-bit RGBA PNG. CLDC has no java.util.zip, so the image data goes
 * into stored (uncompressed) deflate blocks, with CRC-32 and Adler-32 computed here.
 */
public final class PngEncoder {
    private static int[] crcTable;

    public static byte[] encode(int width, int height, int[] argb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(137);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write(13);
        out.write(10);
        out.write(26);
        out.write(10);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        writeInt(header, width);
        writeInt(header, height);
        header.write(8); // bit depth
        header.write(6); // colour type RGBA
        header.write(0);
        header.write(0);
        header.write(0);
        writeChunk(out, "IHDR", header.toByteArray());

        // Each row: filter type 0, then R, G, B, A of every pixel.
        byte[] raw = new byte[height * (width * 4 + 1)];
        int pos = 0;
        for (int y = 0; y < height; y++) {
            raw[pos++] = 0;
            for (int x = 0; x < width; x++) {
                int pixel = argb[y * width + x];
                raw[pos++] = (byte) (pixel >> 16);
                raw[pos++] = (byte) (pixel >> 8);
                raw[pos++] = (byte) pixel;
                // ARGB is reordered to RGBA: 0x80FF0000 gives the bytes FF 00 00 80.
                raw[pos++] = (byte) (pixel >> 24);
            }
        }
        ByteArrayOutputStream zlib = new ByteArrayOutputStream();
        // zlib header for deflate with a 32K window; 0x7801 = 30721 = 31 x 991, as the header
        // check requires.
        zlib.write(0x78);
        zlib.write(0x01);
        int offset = 0;
        // A do-while, so even zero rows give one empty final block.
        do {
            // Stored blocks hold at most 65535 bytes; a 200x100 image has 100 x 801 = 80100 raw
            // bytes, split 65535 + 14565.
            int length = Math.min(65535, raw.length - offset);
            // Block header byte: BFINAL set on the last block, BTYPE 00 for stored.
            zlib.write(offset + length == raw.length ? 1 : 0);
            // LEN, then its one's complement NLEN, low byte first; write keeps only the low 8
            // bits.
            zlib.write(length);
            zlib.write(length >> 8);
            zlib.write(~length);
            zlib.write(~length >> 8);
            zlib.write(raw, offset, length);
            offset += length;
        } while (offset < raw.length);
        int a = 1;
        int b = 0;
        for (int i = 0; i < raw.length; i++) {
            // Reducing mod 65521 after every byte keeps a and b within an int.
            a = (a + (raw[i] & 255)) % 65521;
            b = (b + a) % 65521;
        }
        writeInt(zlib, (b << 16) | a);
        writeChunk(out, "IDAT", zlib.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    private static void writeChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes();
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        // Covers type and data but not the length; starts at all ones and is inverted when
        // written.
        int crc = updateCrc(-1, typeBytes);
        crc = updateCrc(crc, data);
        writeInt(out, ~crc);
    }

    private static int updateCrc(int crc, byte[] data) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        for (int i = 0; i < data.length; i++) {
            // The byte is sign-extended, but & 255 drops those extra bits.
            crc = crcTable[(crc ^ data[i]) & 255] ^ (crc >>> 8);
        }
        return crc;
    }
}
