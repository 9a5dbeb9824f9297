package org.altarex.jspecify;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugins.annotations.Component;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

/**
 * This generator automatically generates {@code package-info.java} files for all packages in the source directory
 * (configurable via the {@code sourceDir} parameter).
 * Each generated file includes {@code @NullMarked} annotation from the JSpecify framework
 * ({@code org.jspecify.annotations.NullMarked}).
 * The generated files are written to a separate directory
 * ({@code target/generated-sources/jspecify} by default, configurable via {@code generatedSourcesDirectory}).
 * Additionally, this directory is automatically registered as an extra compile source root.
 * If a {@code package-info.java} file already exists in the source directory, its generation is skipped,
 * allowing for custom annotations in that file.
 * If the specified source directory is not found, the generator logs a warning and returns without error.
 * <p>
 * To use this generator:
 * <ol>
 *     <li>Add the JSpecify runtime dependency ({@code org.jspecify:jspecify})
 *     and
 *     <li>configure the JSpecify generator plugin.
 * </ol>
 */
@Mojo(name = "generate", defaultPhase = LifecyclePhase.GENERATE_SOURCES)
public class JSpecifyGeneratorMojo extends AbstractMojo {

    /**
     * The root directory containing source code to scan for packages requiring {@code package-info.java}.
     * Defaults to {@code ${project.basedir}/src/main/java}.
     */
    @Parameter(defaultValue = "${project.basedir}/src/main/java", required = true)
    private File sourceDir;

    /**
     * The output directory where generated {@code package-info.java} files are written.
     * Defaults to {@code ${project.build.directory}/generated-sources/jspecify}.
     * This directory is registered as an additional compile source root.
     */
    @Parameter(defaultValue = "${project.build.directory}/generated-sources/jspecify", required = true)
    private File generatedSourcesDirectory;

    /**
     * The current Maven project.
     * Used to dynamically add the generated sources directory as a compile source root.
     */
    @Component
    private MavenProject project;

    /**
     * Executes the mojo to generate {@code package-info.java} files with {@code @NullMarked} annotations.
     * The generated files are written to {@link #generatedSourcesDirectory}, which is
     * added as a compile source root unless it equals the source directory.
     *
     * @throws MojoExecutionException if file generation fails
     */
    @Override
    public void execute() throws MojoExecutionException {
        getLog().info("Generating package-info.java files from source directory: " + sourceDir);
        getLog().info("Generated files will be written to: " + generatedSourcesDirectory);

        // Returning early leaves the output directory uncreated and unregistered as a source root.
        if (!sourceDir.exists()) {
            getLog().warn("Source directory does not exist: " + sourceDir);
            return;
        }

        // The output directory is created before the walk, so the registered source root exists
        // even when no file is generated.
        initializeGeneratedSourcesDirectory();

        try (final Stream<Path> packageDirs = Files.walk(sourceDir.toPath())) {
            // toList() drains the whole walk before any file is written, so directories created
            // under the output path during processing are never visited, and the walk's directory
            // stream is not read while the tree changes.
            packageDirs.filter(dir -> Files.isDirectory(dir)).toList().forEach(this::processPackageDirectory);

            // Add the generated sources directory as a compile source root
            // But only if it's not the same as sourceDir
            if (!sourceDir.getAbsolutePath().equals(generatedSourcesDirectory.getAbsolutePath())) {
                this.project.addCompileSourceRoot(generatedSourcesDirectory.getAbsolutePath());
            }
            getLog().info("Added generated sources root: " + generatedSourcesDirectory.getAbsolutePath());
        } catch (final IOException e) {
            throw new MojoExecutionException("Error generating package-info.java files", e);
        }
    }

    /**
     * Ensures the output directory exists, creating it if necessary.
     *
     * @throws MojoExecutionException if the directory cannot be created
     */
    private void initializeGeneratedSourcesDirectory() throws MojoExecutionException {
        if (!generatedSourcesDirectory.exists()) {
            // The exists check must come first, because mkdirs also returns false when the
            // directory already exists.
            if (!generatedSourcesDirectory.mkdirs()) {
                throw new MojoExecutionException("Could not create generated sources directory: " + generatedSourcesDirectory);
            }
            getLog().info("Created generated sources directory: " + generatedSourcesDirectory);
        }
    }

    /**
     * Processes a single directory in the source tree, generating a {@code package-info.java}
     * file if it does not exist and the directory contains *.java files.
     * The file is written to {@link #generatedSourcesDirectory}.
     *
     * @param packageDir the directory to process as a Java package
     */
    private void processPackageDirectory(final Path packageDir) {
        try {
            // Check if directory contains any Java files
            final boolean hasJavaFiles;
            try (final Stream<Path> files = Files.list(packageDir)) {
                // A directory whose only Java file is package-info.java does not count as a
                // package here.
                hasJavaFiles = files
                        .anyMatch(p -> p.toString().endsWith(".java") && !p.getFileName().toString().equals("package-info.java"));
            }

            if (!hasJavaFiles) {
                return;
            }

            // Check if the file already exists in the source directory; skip the generation if it does
            if (packageDir.resolve("package-info.java").toFile().exists()) {
                getLog().info("Skipping package-info.java file generation for " + packageDir + " as it already exists.");
                // A file generated by an earlier build would now annotate the package twice, so it is
                // removed, unless the output directory is the source directory itself.
                if (!sourceDir.getAbsolutePath().equals(generatedSourcesDirectory.getAbsolutePath())) {
                    Files.deleteIfExists(this.generatedSourcesDirectory.toPath()
                            .resolve(this.sourceDir.toPath().relativize(packageDir)).resolve("package-info.java"));
                }
                return;
            }

            // Compute the relative path from sourceDir to the package directory
            final Path relativePath = this.sourceDir.toPath().relativize(packageDir);
            // For example, the relative path org/example/util becomes the package name
            // org.example.util; separators follow the platform, so Windows backslashes are
            // replaced too.
            final String packageName = relativePath.toString().replace(File.separatorChar, '.');
            // Sources directly in sourceDir are in the unnamed package, which has no package-info.java.
            if (packageName.isEmpty()) {
                return;
            }

            // Compute the corresponding location in the output directory
            final Path targetDir = this.generatedSourcesDirectory.toPath().resolve(relativePath);
            final Path targetFile = targetDir.resolve("package-info.java");

            // A file generated by an earlier run is left untouched, so repeated builds neither
            // rewrite it nor hit the CREATE_NEW failure.
            if (Files.exists(targetFile)) {
                return;
            }

            // Create the target directory structure if it doesn't exist
            Files.createDirectories(targetDir);

            // The text block ends with a newline, so the generated file ends with one as well.
            final String content = """
                                            @org.jspecify.annotations.NullMarked
                                            package %s;
                                            """.formatted(packageName);

            // CREATE_NEW makes the write fail instead of overwriting if the file appeared after
            // the existence check above.
            Files.writeString(targetFile, content, StandardOpenOption.CREATE_NEW);
            getLog().info("Generated package-info.java for package: " + packageName);
        } catch (final IOException e) {
            // Checked exceptions cannot leave the forEach lambda, so the failure is rethrown
            // unchecked; the IOException catch in execute does not handle it.
            throw new UncheckedIOException("Failed to generate package-info.java in " + packageDir, e);
        }
    }
}
