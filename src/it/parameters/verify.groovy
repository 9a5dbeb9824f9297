// missing-source: a sourceDir that does not exist only warns, and no output folder is created.
assert new File(basedir, 'build.log').text.contains('[WARNING] Source directory does not exist: ' + new File(basedir, 'no-such-folder'))
assert !new File(basedir, 'target/generated-sources/jspecify').exists()

// in-place: the output folder is the source folder, so the file is written beside the sources and compiled.
assert new File(basedir, 'src/main/java/org/example/package-info.java').text ==
        "@org.jspecify.annotations.NullMarked\npackage org.example;\n"
assert new File(basedir, 'target/classes/org/example/package-info.class').getText('ISO-8859-1')
        .contains('Lorg/jspecify/annotations/NullMarked;')
