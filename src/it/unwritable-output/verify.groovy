assert new File(basedir, 'build.log').text.contains('Could not create generated sources directory')
