// Run by gmavenplus-plugin:execute in phase "initialize" (that goal resolves the
// test-scope dependency graph first, so every AAR, direct or transitive, is here).
//
// Maven knows no "aar" packaging: it resolves and downloads AARs but never puts
// them on a class path (their ArtifactHandler says addedToClasspath=false, and the
// file is a zip that holds classes.jar anyway). For every resolved AAR this script
//   1. unpacks it to target/aar/<groupId>/<artifactId>/ (again only when the .aar changed);
//   2. points the Artifact at the unpacked classes.jar and gives it a handler with
//      addedToClasspath=true, so kotlinc, javac and surefire see it with its own scope
//      (compile AARs -> compile+test class path; test AARs such as androidx.test:monitor,
//      which Robolectric brings, -> test class path only). Jars in the AAR's libs/ are
//      added as extra artifacts with the same scope.
//   3. writes target/aar/resources.tsv: "<unpacked dir>\t<package>" for every
//      compile/runtime-scope AAR, in Maven's resolution order (pre-order of the tree), which
//      tools/aapt-package.sh turns into -S overlays and per-package R classes.
// Maven resolves a project's dependencies once per build (same Artifact objects for
// every later mojo), which is what makes step 2 stick for compile, testCompile and test.

import java.io.DataInputStream
import java.util.zip.ZipFile
import javax.xml.parsers.DocumentBuilderFactory
import org.apache.maven.artifact.Artifact
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

File aarRoot = new File(project.build.directory, 'aar')
aarRoot.mkdirs()

def onClassPath = { String type ->
    def h = new DefaultArtifactHandler(type)
    h.extension = type
    h.language = 'java'
    h.addedToClasspath = true
    h
}
def aarHandler = onClassPath('aar')
def jarHandler = onClassPath('jar')

def unpack = { File aar, File dir ->
    File stamp = new File(dir, '.unpacked')
    String id = "${aar.absolutePath} ${aar.length()} ${aar.lastModified()}"
    if (stamp.exists() && stamp.text == id) return
    if (dir.exists()) dir.deleteDir()
    dir.mkdirs()
    new ZipFile(aar).withCloseable { zip ->
        zip.entries().each { e ->
            File out = new File(dir, e.name)
            if (!out.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
                throw new IllegalStateException("bad zip entry ${e.name} in ${aar}")
            }
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            zip.getInputStream(e).withCloseable { ins -> out.withOutputStream { it << ins } }
        }
    }
    // aapt v1 knows <item type="id" name="x"/> only, not the newer <id name="x"/> (lifecycle 2.5, savedstate)
    File resDir = new File(dir, 'res')
    if (resDir.isDirectory()) resDir.eachDirMatch(~/values.*/) { File values ->
        values.eachFileMatch(~/.*\.xml/) { File xml ->
            String text = xml.getText('UTF-8')
            String fixed = text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            if (fixed != text) xml.setText(fixed, 'UTF-8')
        }
    }
    stamp.text = id
}

def packageOf = { File manifest ->
    if (!manifest.exists()) return null
    def pkg = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(manifest)
            .documentElement.getAttribute('package')
    pkg ?: null
}

List<String> resourceLines = []
Set<Artifact> extra = new LinkedHashSet<>()
int count = 0
// SmartRefreshLayout's AARs are built against the support library: rewrite them to
// androidx with Jetifier (jetifier-processor is a dependency of this plugin).
def jetify = { File aar ->
    File out = new File(project.build.directory, "jetified/${aar.name}")
    if (out.exists() && out.lastModified() >= aar.lastModified()) return out
    out.parentFile.mkdirs()
    def config = com.android.tools.build.jetifier.core.config.ConfigParser.INSTANCE.loadDefaultConfig()
    // (in Groovy, Processor.Companion names the nested class, not the Kotlin companion object)
    def companion = com.android.tools.build.jetifier.processor.Processor.getField('Companion').get(null)
    def processor = companion.createProcessor3(config, false, false, false, false, false, (String) null)
    processor.transform2([new com.android.tools.build.jetifier.processor.FileMapping(aar, out)] as Set, false, false)
    out
}

project.artifacts.findAll { it.type == 'aar' }.each { Artifact a ->
    File aarFile = a.groupId == 'io.github.scwang90' ? jetify(a.file) : a.file
    File dir = new File(aarRoot, "${a.groupId}/${a.artifactId}")
    unpack(aarFile, dir)
    count++

    File classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = aarHandler
    }
    File libs = new File(dir, 'libs')
    if (libs.isDirectory()) {
        libs.listFiles().findAll { it.name.endsWith('.jar') }.sort { it.name }.each { File jar ->
            def la = new DefaultArtifact(a.groupId, "${a.artifactId}__libs__${jar.name - '.jar'}",
                    a.version, a.scope, 'jar', null, jarHandler)
            la.file = jar
            extra << la
        }
    }
    if (a.scope in ['compile', 'runtime', 'provided', 'system']) {
        String pkg = packageOf(new File(dir, 'AndroidManifest.xml'))
        if (pkg == null) {
            throw new IllegalStateException("${a}: no package= in its AndroidManifest.xml")
        }
        resourceLines << "${dir.absolutePath}\t${pkg}"
    }
}
if (!extra.isEmpty()) {
    Set<Artifact> all = new LinkedHashSet<>(project.artifacts)
    all.addAll(extra)
    project.resolvedArtifacts = all
}
// Guard: a jar whose Kotlin module metadata (META-INF/*.kotlin_module) is 2.x makes the
// Kotlin 1.7.22 compiler crash with "InvalidProtocolBufferException: Protocol message
// contained an invalid tag (zero)" and no file name (seen with test-parameter-injector,
// which Robolectric brings). Name the culprit instead. 1.x up to 1.9 (android-all 15
// bundles kotlin-stdlib 1.9) is fine thanks to -Xskip-metadata-version-check.
int maxMetadataMajor = 1
List<String> tooNew = []
(project.artifacts + extra).each { Artifact a ->
    File f = a.file
    if (f == null || !f.isFile() || !(f.name.endsWith('.jar'))) return
    new ZipFile(f).withCloseable { zip ->
        zip.entries().findAll { it.name.startsWith('META-INF/') && it.name.endsWith('.kotlin_module') }.each { e ->
            new DataInputStream(zip.getInputStream(e)).withCloseable { ins ->
                int n = ins.readInt()
                int major = n > 0 ? ins.readInt() : 0
                if (major > maxMetadataMajor) tooNew << "${a.groupId}:${a.artifactId}:${a.version} (${e.name}: metadata ${major}.x)"
            }
        }
    }
}
if (!tooNew.isEmpty()) {
    throw new IllegalStateException("Kotlin ${project.properties['kotlin.version']} cannot read these jars' Kotlin " +
            "metadata (exclude them, or pin an older version):\n  " + tooNew.unique().join('\n  '))
}

new File(aarRoot, 'resources.tsv').text = resourceLines.collect { it + '\n' }.join('')
log.info("aar-classpath: ${count} AARs on the class path (+${extra.size()} libs/ jars), " +
        "${resourceLines.size()} feed app resources")
