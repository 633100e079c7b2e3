// Build helper run by the pom in generate-sources: AAR classes onto the class path, app and AAR
// resources rewritten for Debian's aapt v1, then aapt: R classes and the resources APK for Robolectric.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;
public class AndroidRes {
  /**
   * Reads an API level only from the last qualifier of a directory name: drawable-v21 gives 21,
   * while values gives no match.
   */
  static final Pattern QUALIFIER_VERSION = Pattern.compile("-v(\\d+)$");
  public static void main(String[] argv) throws Exception {
    Map<String, String> a = new HashMap<>();
    // Arguments are key=value, split at the first '='; an argument without '=' throws, and a
    // repeated key keeps its last value.
    for (String s : argv) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
    String aapt = a.getOrDefault("aapt", "aapt");
    Path framework = Paths.get(a.getOrDefault("framework", "/usr/share/android-framework-res/framework-res.apk"));
    if (!Files.isRegularFile(framework)) throw new IllegalStateException(framework + " missing: apt-get install aapt android-framework-res");
    // The framework's sdkVersion caps the build: -vNN directories above it are dropped, and it is
    // passed as --max-res-version.
    int maxApi = frameworkApi(aapt, framework);
    Path work = Paths.get(a.get("work"));
    List<Path> mainAars = paths(a.get("aars")), testAars = paths(a.get("testAars"));
    // AARs come in file-name order, so a class present in two of them ends up as the later one's
    // copy.
    for (Path aar : mainAars) unpackClasses(aar, Paths.get(a.get("classes")));
    for (Path aar : testAars) unpackClasses(aar, Paths.get(a.get("testClasses")));
    Set<String> frameworkAttrs = frameworkAttrs(aapt, framework);
    deleteTree(work.resolve("res"));
    Map<String, Path> resDirs = new LinkedHashMap<>();
    Map<String, List<String>> librarySymbols = new LinkedHashMap<>();
    for (Path aar : mainAars) {
      String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
      // Each main AAR's res/ tree is extracted under raw/<name>, which is emptied first; its
      // manifest package and R.txt are kept for the library R classes.
      Path raw = work.resolve("raw").resolve(name);
      deleteTree(raw);
      String pkg = null; String symbols = "";
      try (ZipFile z = new ZipFile(aar.toFile())) {
        for (ZipEntry e : Collections.list(z.entries())) {
          if (e.isDirectory()) continue;
          if (e.getName().startsWith("res/")) copy(z, e, raw.resolve(e.getName()));
          else if (e.getName().equals("AndroidManifest.xml")) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(z, e));
            if (m.find()) pkg = m.group(1);
          } else if (e.getName().equals("R.txt")) symbols = read(z, e);
        }
      }
      if (Files.isDirectory(raw.resolve("res"))) resDirs.put(name, raw.resolve("res"));
      if (pkg != null && !symbols.isBlank()) librarySymbols.computeIfAbsent(pkg, k -> new ArrayList<>()).addAll(symbols.lines().toList());
    }
    Path appRes = Paths.get(a.get("res"));
    Map<String, String> macros = new HashMap<>();
    List<Path> all = new ArrayList<>();
    if (Files.isDirectory(appRes)) all.add(appRes);
    all.addAll(resDirs.values());
    Pattern macro = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    // Macros are gathered from every values file before any rewrite, since a reference may use a
    // macro from another directory. Later puts replace earlier ones, so an AAR's macro overrides
    // the app's macro of the same name.
    for (Path dir : all) for (Path f : xmlFiles(dir, maxApi))
      if (f.getParent().getFileName().toString().startsWith("values")) {
        Matcher m = macro.matcher(Files.readString(f));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    Path manifest = work.resolve("AndroidManifest.xml");
    Files.createDirectories(work);
    Files.writeString(manifest, fix(Files.readString(Paths.get(a.get("manifest"))), false, macros, frameworkAttrs));
    // -m lays R.java out by package under -J, and --output-text-symbols writes the R.txt that is
    // read back below.
    List<String> aaptArgs = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
        "--max-res-version", String.valueOf(maxApi), "-M", manifest.toString(), "-I", framework.toString(),
        "-J", a.get("gen"), "-F", a.get("apk"), "--output-text-symbols", work.toString()));
    int i = 0;
    for (Path dir : all) {
      // Each source directory gets its own numbered copy and -S argument. aapt takes the first -S
      // that defines a resource, so the app's resources win over an AAR's.
      Path out = work.resolve("res").resolve(String.format("%02d", i++));
      // Only XML is rewritten, using the values rules for files in a values* directory; other
      // files are copied unchanged.
      for (Path f : files(dir, maxApi)) {
        Path dst = out.resolve(dir.relativize(f).toString());
        Files.createDirectories(dst.getParent());
        if (f.toString().endsWith(".xml"))
          Files.writeString(dst, fix(Files.readString(f), f.getParent().getFileName().toString().startsWith("values"), macros, frameworkAttrs));
        else Files.copy(f, dst);
      }
      aaptArgs.add("-S"); aaptArgs.add(out.toString());
    }
    aaptArgs.add("--extra-packages"); aaptArgs.add(a.get("extraPackages"));
    deleteTree(Paths.get(a.get("gen")));
    Files.createDirectories(Paths.get(a.get("gen")));
    Files.createDirectories(Paths.get(a.get("apk")).toAbsolutePath().getParent());
    Process p = new ProcessBuilder(aaptArgs).inheritIO().start();
    if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", aaptArgs));
    Map<String, String> fin = new HashMap<>();
    // Final R.txt lines are indexed by resource type and name: the line int string title
    // 0x7f0c0001 is stored under the key string title.
    for (String l : Files.readAllLines(work.resolve("R.txt"))) { String[] f = l.split(" ", 4); fin.put(f[1] + " " + f[2], l); }
    for (var e : librarySymbols.entrySet()) {
      Map<String, StringBuilder> types = new TreeMap<>();
      Set<String> seen = new HashSet<>();
      for (String l : e.getValue()) {
        String[] f = l.split(" ", 4);
        // Each library symbol takes the app's final line, so its constants match the ids in the
        // built APK. A short line, a symbol aapt did not emit, or a repeat from merged R.txt files
        // is skipped.
        String line = f.length == 4 ? fin.get(f[1] + " " + f[2]) : null;
        if (line == null || !seen.add(f[1] + " " + f[2])) continue;
        String[] g = line.split(" ", 4);
        // g[0] is int or int[]; a styleable line's value is a brace list such as { 0x7f010001,
        // 0x7f010002 }, which is already a valid Java array initializer.
        types.computeIfAbsent(g[1], k -> new StringBuilder()).append("    public static final ").append(g[0]).append(' ')
            .append(g[2]).append(" = ").append(g[3]).append(";\n");
      }
      StringBuilder java = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
      types.forEach((t, body) -> java.append("  public static final class ").append(t).append(" {\n").append(body).append("  }\n"));
      Path out = Paths.get(a.get("gen"), e.getKey().replace('.', '/'), "R.java");
      Files.createDirectories(out.getParent());
      // Files.writeString truncates, so this replaces any R.java that aapt wrote for the same
      // package.
      Files.writeString(out, java.append("}\n"));
    }
  }
  static String fix(String t, boolean values, Map<String, String> macros, Set<String> fwAttrs) {
    if (values) {
      // Values files lose their macro definitions, and ids and percent dimens become item
      // elements: an id element becomes an item of type id, and a dimen whose text ends in %, such
      // as 50%, becomes an item of type dimen.
      t = t.replaceAll("(?s)<macro\\s+name=\"[^\"]+\"\\s*>.*?</macro>", "");
      t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
      t = t.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
      t = t.replaceAll("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>", "<item type=\"dimen\" name=\"$1\">$2</item>");
      // Declarations of android: attributes drop their format, whichever attribute comes first.
      t = t.replaceAll("<attr\\s+format=\"[^\"]*\"\\s+name=\"(android:[^\"]+)\"\\s*/>", "<attr name=\"$1\"/>");
      t = t.replaceAll("<attr\\s+name=\"(android:[^\"]+)\"\\s+format=\"[^\"]*\"\\s*/>", "<attr name=\"$1\"/>");
      // An android: attribute the framework lacks, say android:foo, is declared instead as a local
      // android_foo with a broad format, and style items setting it are removed together with
      // their value.
      t = replace(t, "<attr\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*/>", m -> fwAttrs.contains(m.group(1)) ? m.group()
          : "<attr name=\"android_" + m.group(1) + "\" format=\"reference|string|color|dimension|boolean|integer|float\"/>");
      t = replace(t, "(?s)<item\\s+name=\"android:([A-Za-z0-9_]+)\"\\s*>.*?</item>", m -> fwAttrs.contains(m.group(1)) ? m.group() : "");
    } else {
      // In other XML, @id/ becomes @+id/ so that an id used before any declaration is still
      // created, and android: attributes the framework lacks are deleted along with their leading
      // whitespace.
      t = t.replace("\"@id/", "\"@+id/");
      t = replace(t, "\\sandroid:([A-Za-z0-9_]+)=\"[^\"]*\"", m -> fwAttrs.contains(m.group(1)) ? m.group() : "");
    }
    // Macros are expanded in both modes, and an undefined one throws. An inserted value is not
    // scanned again, so a macro naming another macro leaves that reference as written.
    return replace(t, "@macro/([A-Za-z0-9_.]+)", m -> {
      String v = macros.get(m.group(1));
      if (v == null) throw new IllegalStateException("undefined macro " + m.group());
      return v;
    });
  }
  static String replace(String t, String regex, java.util.function.Function<Matcher, String> f) {
    Matcher m = Pattern.compile(regex).matcher(t);
    StringBuilder sb = new StringBuilder();
    while (m.find()) m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m)));
    m.appendTail(sb);
    return sb.toString();
  }
  static int frameworkApi(String aapt, Path framework) throws Exception {
    Process p;
    try {
      // A failure to start the process is reported as aapt missing; the exit code is not checked,
      // only whether sdkVersion:'NN' appears in the output.
      p = new ProcessBuilder(aapt, "dump", "badging", framework.toString()).redirectErrorStream(true).start();
    } catch (IOException e) {
      throw new IllegalStateException(aapt + " not found: apt-get install aapt android-framework-res", e);
    }
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    p.waitFor();
    Matcher m = Pattern.compile("sdkVersion:'(\\d+)'").matcher(out);
    if (!m.find()) throw new IllegalStateException("no sdkVersion in aapt dump badging " + framework + ":\n" + out);
    return Integer.parseInt(m.group(1));
  }
  static Set<String> frameworkAttrs(String aapt, Path framework) throws Exception {
    Process p = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
    Set<String> s = new HashSet<>();
    Pattern r = Pattern.compile("\\sandroid:attr/([A-Za-z0-9_]+):");
    try (BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
      for (String l; (l = in.readLine()) != null; ) { Matcher m = r.matcher(l); if (m.find()) s.add(m.group(1)); }
    }
    if (p.waitFor() != 0 || s.isEmpty()) throw new IllegalStateException("cannot read " + framework);
    return s;
  }
  static void unpackClasses(Path aar, Path dest) throws IOException {
    try (ZipFile z = new ZipFile(aar.toFile())) {
      for (ZipEntry e : Collections.list(z.entries()))
        if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar"))
          try (ZipInputStream jar = new ZipInputStream(z.getInputStream(e))) {
            for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
              if (c.isDirectory() || c.getName().equals("META-INF/MANIFEST.MF")) continue;
              Path out = dest.resolve(c.getName()).normalize();
              // An entry whose normalized path leaves dest, such as ../x, is skipped.
              if (!out.startsWith(dest)) continue;
              Files.createDirectories(out.getParent());
              Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
            }
          }
    }
  }
  static boolean tooNew(Path f, int maxApi) {
    Matcher m = QUALIFIER_VERSION.matcher(f.getParent().getFileName().toString());
    // With maxApi 30, drawable-v31 is too new, while values-v21 and a directory without -vNN are
    // kept.
    return m.find() && Integer.parseInt(m.group(1)) > maxApi;
  }
  static List<Path> files(Path dir, int maxApi) throws IOException {
    try (var s = Files.walk(dir)) {
      // Sorting gives the same order on every run, which also settles which of two same-named
      // macros in one directory wins.
      return s.filter(Files::isRegularFile).filter(f -> !tooNew(f, maxApi)).sorted().toList();
    }
  }
  static List<Path> xmlFiles(Path dir, int maxApi) throws IOException {
    return files(dir, maxApi).stream().filter(f -> f.toString().endsWith(".xml")).toList();
  }
  static List<Path> paths(String s) {
    List<Path> l = new ArrayList<>();
    if (s != null) for (String p : s.split(File.pathSeparator)) if (!p.isBlank()) l.add(Paths.get(p));
    l.sort(Comparator.comparing(p -> p.getFileName().toString()));
    return l;
  }
  static String read(ZipFile z, ZipEntry e) throws IOException {
    try (InputStream in = z.getInputStream(e)) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
  }
  static void copy(ZipFile z, ZipEntry e, Path out) throws IOException {
    Files.createDirectories(out.getParent());
    try (InputStream in = z.getInputStream(e)) { Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING); }
  }
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (var s = Files.walk(p)) {
      for (Path f : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(f);
    }
  }
}
