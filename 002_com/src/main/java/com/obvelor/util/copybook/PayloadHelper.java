package com.obvelor.util.copybook;

import com.obvelor.util.BinaryUtil;
import com.obvelor.util.copybook.beans.definition.CopybookDef;
import com.obvelor.util.copybook.beans.definition.ItemDef;
import com.obvelor.util.copybook.beans.payload.Copybook;
import com.obvelor.util.copybook.beans.payload.Field;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Reads payload bytes by a copybook definition. Text and zoned decimal fields are decoded with the encoding
 * (EBCDIC or ASCII code pages alike), COMP/BINARY fields as big-endian integers, COMP-3 fields as packed
 * decimal; other binary usages give hex. OCCURS items repeat (DEPENDING ON the value of the named field read
 * before), REDEFINES items read the bytes of the item they redefine.
 */
public class PayloadHelper {

    private static final String POSITIVE_OVERPUNCH = "{ABCDEFGHI";
    private static final String NEGATIVE_OVERPUNCH = "}JKLMNOPQR";
    private static final String ASCII_NEGATIVE = "pqrstuvwxy";

    private final ThreadLocal<String> encoding;
    private final ThreadLocal<Boolean> validateFieldLengths;

    /**
     * @param encoding charset name of the text in the payloads, for example Cp037 or US-ASCII
     * @param validateFieldLengths true to fail on a payload too short for the copybook; false to map what is there
     */
    public PayloadHelper(ThreadLocal<String> encoding, ThreadLocal<Boolean> validateFieldLengths) {
        this.encoding = encoding;
        this.validateFieldLengths = validateFieldLengths;
    }

    /**
     * @param payload the bytes of one copybook
     * @param copybookDef its definition
     * @param lengthAdj set to the bytes read less the copybook's storage length (OCCURS DEPENDING ON makes it differ)
     * @return the values read
     * @throws IOException for an unknown encoding, or a short payload when lengths are validated
     */
    public Copybook convertRawCopybookPayloadToObject(byte[] payload, CopybookDef copybookDef, AtomicInteger lengthAdj)
        throws IOException {
        ItemDef root = copybookDef.getRootNode();
        Copybook copybook = new Copybook(root == null ? copybookDef.getFilename() : root.getAttribute(CachingCopybookParser.NAME_ATTR));
        Map<String, String> values = new HashMap<>();
        int offset = 0;
        int end = 0;
        for (ItemDef item : copybookDef.getItems()) {
            int level = Integer.parseInt(item.getAttribute(CachingCopybookParser.LEVEL_ATTR));
            offset = read(item, payload, level == 1 || level == 77 ? 0 : offset, copybook.getFields(), values);
            end = Math.max(end, offset);
        }
        if (root != null && root.getAttribute(CachingCopybookParser.STORAGE_LENGTH_ATTR) != null) {
            lengthAdj.set(end - Integer.parseInt(root.getAttribute(CachingCopybookParser.STORAGE_LENGTH_ATTR)));
        }
        return copybook;
    }

    /** Reads every occurrence of the item at offset into fields; returns the offset after it. */
    private int read(ItemDef item, byte[] payload, int offset, List<Field> fields, Map<String, String> values)
        throws IOException {
        String name = item.getAttribute(CachingCopybookParser.NAME_ATTR);
        String occurs = item.getAttribute(CachingCopybookParser.OCCURS_ATTR);
        int times = occurs == null ? 1 : Integer.parseInt(occurs);
        String dependingOn = item.getAttribute(CachingCopybookParser.DEPENDING_ON_ATTR);
        if (dependingOn != null && values.containsKey(dependingOn)) {
            times = Math.min(times, new BigDecimal(values.get(dependingOn)).intValue());
        }
        for (int i = 1; i <= times; i++) {
            Field field = new Field(name, occurs == null ? null : i);
            if (isGroup(item)) {
                Map<String, Integer> starts = new HashMap<>();
                int next = offset;
                for (ItemDef child : item.getChildren()) {
                    Integer redefined = starts.get(child.getAttribute(CachingCopybookParser.REDEFINES_ATTR));
                    int start = redefined == null ? next : redefined;
                    starts.put(child.getAttribute(CachingCopybookParser.NAME_ATTR), start);
                    int childEnd = read(child, payload, start, field.getFields(), values);
                    if (redefined == null) {
                        next = childEnd;
                    }
                }
                offset = next;
            } else if (item.getAttribute(CachingCopybookParser.STORAGE_LENGTH_ATTR) == null) {
                continue; // an 88 level
            } else {
                int length = Integer.parseInt(item.getAttribute(CachingCopybookParser.STORAGE_LENGTH_ATTR));
                if (offset + length > payload.length) {
                    if (Boolean.TRUE.equals(validateFieldLengths.get())) {
                        throw new EOFException("The payload ends inside " + name + " (" + (offset + length) + " > " + payload.length + ")");
                    }
                    if (offset >= payload.length) {
                        return offset + length * (times - i + 1);
                    }
                }
                field.setValue(decode(item, Arrays.copyOfRange(payload, offset, Math.min(offset + length, payload.length))));
                values.put(name, field.getValue());
                offset += length;
            }
            fields.add(field);
        }
        return offset;
    }

    /** @return true when the item has items under it other than 88 levels */
    private static boolean isGroup(ItemDef item) {
        for (ItemDef child : item.getChildren()) {
            if (!"88".equals(child.getAttribute(CachingCopybookParser.LEVEL_ATTR))) {
                return true;
            }
        }
        return false;
    }

    private String decode(ItemDef item, byte[] data) throws IOException {
        String usage = item.getAttribute(CachingCopybookParser.USAGE_ATTR);
        String scale = item.getAttribute("scale");
        int digitsAfterPoint = scale == null ? 0 : Integer.parseInt(scale);
        boolean signed = "true".equals(item.getAttribute(CachingCopybookParser.SIGNED_ATTR));
        if (usage == null || usage.equals("display")) {
            String text = new String(data, encoding.get());
            return "true".equals(item.getAttribute(CachingCopybookParser.NUMERIC_ATTR))
                ? zoned(item, text, digitsAfterPoint) : text.replaceAll("\\s+$", "");
        }
        switch (usage) {
            case CachingCopybookParser.USAGE_COMP:
            case "computational-4":
            case "computational-5":
            case "binary":
                BigInteger n = signed ? new BigInteger(data) : new BigInteger(1, data);
                return new BigDecimal(n, digitsAfterPoint).toPlainString();
            case "computational-3":
                return packed(data, digitsAfterPoint);
            default:
                return BinaryUtil.toHex(data);
        }
    }

    /** Zoned decimal text: the sign is an overpunch on the last (or, SIGN LEADING, the first) digit, or a separate +/-. */
    private static String zoned(ItemDef item, String text, int scale) {
        boolean leading = "leading".equals(item.getAttribute("sign-position"));
        boolean negative = false;
        String digits = text;
        if (!digits.isEmpty() && item.getAttribute("sign-separate") != null) {
            int at = leading ? 0 : digits.length() - 1;
            negative = digits.charAt(at) == '-';
            digits = leading ? digits.substring(1) : digits.substring(0, at);
        } else if (!digits.isEmpty() && "true".equals(item.getAttribute(CachingCopybookParser.SIGNED_ATTR))) {
            int at = leading ? 0 : digits.length() - 1;
            char c = digits.charAt(at);
            int digit = POSITIVE_OVERPUNCH.indexOf(c);
            if (digit < 0) {
                digit = NEGATIVE_OVERPUNCH.indexOf(c);
                if (digit < 0) {
                    digit = ASCII_NEGATIVE.indexOf(c);
                }
                negative = digit >= 0;
            }
            if (digit >= 0) {
                digits = digits.substring(0, at) + digit + digits.substring(at + 1);
            }
        }
        try {
            BigDecimal value = new BigDecimal(new BigInteger(digits.trim()), scale);
            return (negative ? value.negate() : value).toPlainString();
        } catch (NumberFormatException e) {
            return text;
        }
    }

    /** Packed decimal: two digits a byte, the last half byte the sign (B or D negative). */
    private static String packed(byte[] data, int scale) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            int hi = (data[i] >> 4) & 0x0F;
            int lo = data[i] & 0x0F;
            if (hi > 9 || (lo > 9 && i < data.length - 1)) {
                return BinaryUtil.toHex(data);
            }
            digits.append(hi);
            if (i < data.length - 1) {
                digits.append(lo);
            } else if (lo == 0x0B || lo == 0x0D) {
                digits.insert(0, '-');
            }
        }
        return digits.length() == 0 ? "" : new BigDecimal(new BigInteger(digits.toString()), scale).toPlainString();
    }
}
