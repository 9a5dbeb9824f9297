// Two compile builds without clean: the first generates, the second leaves the generated files alone.
def generated = new File(basedir, 'target/generated-sources/jspecify')
def classes = new File(basedir, 'target/classes')
def log = new File(basedir, 'build.log').text

['org.example', 'org.example.util'].each { name ->
    def path = name.replace('.', '/') + '/package-info'
    assert new File(generated, path + '.java').text == "@org.jspecify.annotations.NullMarked\npackage ${name};\n"
    assert new File(classes, path + '.class').getText('ISO-8859-1').contains('Lorg/jspecify/annotations/NullMarked;')
}

// None for a package with its own package-info.java, one with only that file, org/ with no .java file, or the
// unnamed package of Root.java. The custom/ one checked in under target/, as left by a build before custom/ had
// its own, is removed.
['org/example/custom', 'org/example/onlyinfo', 'org', ''].each { assert !new File(generated, it + '/package-info.java').exists() }
assert !new File(classes, 'org/example/custom/package-info.class').getText('ISO-8859-1').contains('NullMarked')
// A folder with only package-info.java is no package to the mojo, so it is not even skipped.
assert !log.contains('onlyinfo as it already exists')

assert log.count('BUILD SUCCESS') == 2
assert log.count('Generated package-info.java for package') == 2
