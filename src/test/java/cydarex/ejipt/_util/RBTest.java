package cydarex.ejipt._util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class RBTest {

  @Test
  void formatsArgumentsAndSurvivesAMissingKey() {
    assertEquals("Transaction 7 prepared 2 resources.", RB.getString(RB.class, "_Coordinator.txPrepared", 7, 2));
    assertEquals("Usage: Server -a | -b | -c | -d | -e | -f",
        RB.getString(RB.class, "Server.usage", new Object[] {"-a", "-b", "-c", "-d", "-e", "-f"}));
    assertEquals("No.such.key", RB.getString(this, "No.such.key"));
    assertEquals("No.such.key [a, 1]", RB.getString(this, "No.such.key", "a", 1));
  }

  /** Every RB key used under cydarex/ejipt has a text that takes exactly the arguments of its call. */
  @Test
  void everyKeyInTheSourcesHasItsText() throws Exception {
    ResourceBundle bundle = ResourceBundle.getBundle("cydarex.ejipt.messages");
    Pattern call = Pattern.compile("RB\\s*\\.\\s*getString\\s*\\(");
    List<String> faults = new ArrayList<>();
    int calls = 0;
    try (Stream<Path> files = Files.walk(Path.of("src/main/java/cydarex/ejipt"))) {
      for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
        String src = Files.readString(file, StandardCharsets.ISO_8859_1);
        for (Matcher m = call.matcher(src); m.find(); calls++) {
          List<String> args = arguments(src, m.end());
          String key = args.get(1).replaceAll("^\"|\"$", "");
          int count = args.size() - 2;
          if (count == 1 && args.get(2).startsWith("new Object[]"))
            count = arguments(args.get(2).replaceFirst("^new Object\\[\\]\\s*\\{", ""), 0).size();
          if (!bundle.containsKey(key)) { faults.add(file.getFileName() + ": no text for " + key); continue; }
          Matcher p = Pattern.compile("\\{(\\d+)").matcher(bundle.getString(key));
          int max = -1;
          while (p.find()) max = Math.max(max, Integer.parseInt(p.group(1)));
          if (max + 1 != count) faults.add(file.getFileName() + ": " + key + " takes " + (max + 1) + ", given " + count);
        }
      }
    }
    assertTrue(calls > 200, "calls found: " + calls);
    assertEquals(List.of(), faults);
  }

  /** The comma-separated arguments of a call whose text starts at from, up to its closing bracket. */
  private static List<String> arguments(String src, int from) {
    List<String> args = new ArrayList<>();
    int depth = 0, start = from;
    for (int i = from; ; i++) {
      char c = src.charAt(i);
      if (c == '"') { while (src.charAt(++i) != '"') if (src.charAt(i) == '\\') i++; }
      else if (c == '(' || c == '{' || c == '[') depth++;
      else if ((c == ')' || c == '}' || c == ']') && depth-- == 0 || c == ',' && depth == 0) {
        args.add(src.substring(start, i).trim());
        if (c != ',') return args;
        start = i + 1;
      }
    }
  }
}
