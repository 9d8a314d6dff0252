// Stand-in for Minecraft's MutableComponent (see README).
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

// A literal text or a translation key with arguments, plus the formattings applied to it.
public class MutableComponent implements Component {
    private static final Pattern SLOT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private final boolean translatable;
    private final String text;
    private final Object[] args;
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(boolean translatable, String text, Object[] args) {
        this.translatable = translatable;
        this.text = text;
        this.args = args;
    }

    /**
     * Adds to a set of formattings, so two colours both stay, unlike the game's Style, where a
     * later colour replaces an earlier one.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        style.add(format);
        return this;
    }

    @Override
    public String getString() { return translatable ? format(Language.getInstance().getOrDefault(text)) : text; }

    // Fills %s (next argument), %n$s (argument n) and %% like the game; a malformed pattern is shown as is.
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        Matcher m = SLOT.matcher(pattern);
        int next = 0, end = 0;
        while (m.find()) {
            out.append(pattern, end, m.start());
            end = m.end();
            if (m.group(2).equals("%") && m.group(1) == null) {
                out.append('%');
                continue;
            }
            if (!m.group(2).equals("s")) return pattern;
            int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            if (i < 0 || i >= args.length) return pattern;
            out.append(args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]));
        }
        return out.append(pattern.substring(end)).toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && c.translatable == translatable && c.text.equals(text)
                && Arrays.equals(c.args, args) && c.style.equals(style);
    }

    @Override
    public int hashCode() { return Objects.hash(translatable, text, Arrays.hashCode(args), style); }

    @Override
    public String toString() {
        return (translatable ? "translation{key='" + text + "', args=" + Arrays.toString(args) + "}" : "literal{" + text + "}")
                + (style.isEmpty() ? "" : style);
    }
}
