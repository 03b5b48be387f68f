/*
 * Tests the program end to end by starting it as a child JVM in a temporary folder and checking
 * its console text and output files. Helpers write config.txt, FASTA strains and hand-built BLAST
 * result lines. The output file is read back as a set of lines with each ortholog list sorted, so
 * the comparison ignores line and list order. Rule tests write both result directions first, so
 * the program finds them and starts no BLAST jobs.
 */
package ixsalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program as a child JVM in a temporary folder, as a user starts it. The rule tests
 * place hand-written BLAST results first, which the program reuses instead of running BLAST.
 */
public class IxsaLixTest {

    /**
     * The two expected names differ only in the two values the rule tests set with N=1 and T_n=0.
     */
    static final String OUTPUT = "result/data/output/Output_One2One_1e-5_80.0_70.0_3_4_0.9.txt";
    static final String RULES = "result/data/output/Output_One2One_1e-5_80.0_70.0_1_0_0.9.txt";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit creates a fresh instance for each test, so these buffers start empty every time.
     */
    StringBuilder hitsAB = new StringBuilder();
    StringBuilder hitsBA = new StringBuilder();

    String run(String... settings) throws Exception {
        // Each call overwrites config.txt, so settings from an earlier run in the same test do not
        // carry over.
        write("config.txt", "# test\nInputDataFolder=data\n" + String.join("\n", settings) + "\n");
        return start();
    }

    String start() throws Exception {
        // The child runs on the same JVM and class path in the temporary folder, with stderr
        // merged so that error messages can be asserted.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "ixsalix.IxsaLix")
                .directory(tmp.getRoot()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot stall on a full pipe.
        String out = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return out;
    }

    void write(String path, String text) throws Exception {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /** Lines of an output file, each gene's orthologs sorted, since their order follows the folder listing. */
    Set<String> output(String path) throws Exception {
        Set<String> lines = new HashSet<>();
        for (String line : Files.readAllLines(new File(tmp.getRoot(), path).toPath())) {
            // Every output line must have a tab and an ortholog column; a line without a tab makes
            // splits[1] throw.
            String[] splits = line.split("\t");
            String[] orthologs = splits[1].split(",");
            Arrays.sort(orthologs);
            lines.add(splits[0] + "\t" + String.join(",", orthologs));
        }
        return lines;
    }

    /** A strain of protein genes <prefix>0.. of 100 residues each, on two lines. */
    void strain(String name, String prefix, int count) throws Exception {
        StringBuilder fasta = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Each gene is 100 residues over two lines, so a span of 100 in a hit covers the whole
            // gene.
            fasta.append(">").append(prefix).append(i).append(" protein\n").append("A".repeat(50)).append("\n").append("A".repeat(50)).append("\n");
        }
        write("data/" + name + ".fasta", fasta.toString());
    }

    void hit(StringBuilder file, String query, String subject, double identity, int queryLength, int subjectLength, double bitScore) {
        // The query and subject lengths become qend and send with both starts at 1, so a query
        // length of 70 gives BlastHSSP a span of 70.
        file.append(query + "\t" + subject + "\t" + identity + "\t100\t0\t0\t1\t" + queryLength + "\t1\t" + subjectLength + "\t1e-50\t" + bitScore + "\n");
    }

    void both(String a, String b, double bitScore) {
        hit(hitsAB, a, b, 90, 100, 100, bitScore);
        hit(hitsBA, b, a, 90, 100, 100, bitScore);
    }

    Set<String> runRules(String output, String... settings) throws Exception {
        // These are the file names for both directions under the e-value folder, so the run needs
        // no BLAST.
        write("result/data/blast_results/1e-5/Q-A.fasta_DB-B.fasta.result.txt", hitsAB.toString());
        write("result/data/blast_results/1e-5/Q-B.fasta_DB-A.fasta.result.txt", hitsBA.toString());
        String out = run(settings);
        // Passing out as the message shows the program's output when the assertion fails.
        assertTrue(out, out.contains("No worker thread has been called"));
        return output(output);
    }

    static Set<String> lines(String... lines) {
        return new HashSet<>(Arrays.asList(lines));
    }

    @Test
    public void configErrorsStopTheProgram() throws Exception {
        // No config.txt exists yet on this first start.
        assertTrue(start().contains("Error Reading Config File! Exiting program!"));
        String out = run("DataType=XYZ");
        assertTrue(out.contains("Error: Wrong data type!"));
        assertFalse(out.contains("read and load data"));
        assertTrue(run("NIR=Nearest").contains("Error: Wrong data type!"));
    }

    @Test
    public void exampleRunsThroughBlastAndIsReusedOnRerun() throws Exception {
        for (String strain : new String[] {"strainA", "strainB", "strainC"}) {
            write("data/" + strain + ".fasta", Files.readString(new File("example/" + strain + ".fasta").toPath()));
        }
        // This file lacks the .fasta suffix, so only three strains load, giving 3 × 2 = 6 directed
        // jobs.
        write("data/notes.txt", ">A_gene1\nMK\n");
        String out = run();
        assertTrue(out, out.contains("Total number of blast jobs : 6"));
        assertTrue(new File(tmp.getRoot(), "result/data/blastdb/strainC.pin").exists());
        Set<String> expected = lines("A_gene6\tB_gene6", "B_gene6\tA_gene6");
        for (int i = 1; i <= 5; i++) {
            expected.addAll(lines("A_gene" + i + "\tB_gene" + i + ",C_gene" + i, "B_gene" + i + "\tA_gene" + i + ",C_gene" + i,
                    "C_gene" + i + "\tA_gene" + i + ",B_gene" + i));
        }
        assertEquals(expected, output(OUTPUT));
        byte[] first = Files.readAllBytes(new File(tmp.getRoot(), OUTPUT).toPath());

        // The second run reuses the result files, and its output must match the first byte for
        // byte.
        assertTrue(run().contains("No worker thread has been called"));
        assertArrayEquals(first, Files.readAllBytes(new File(tmp.getRoot(), OUTPUT).toPath()));
    }

    @Test
    public void dnaRunsThroughBlastn() throws Exception {
        Random random = new Random(1);
        StringBuilder x = new StringBuilder(), y = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            char[] gene = new char[150];
            for (int k = 0; k < gene.length; k++) {
                gene[k] = "ACGT".charAt(random.nextInt(4));
            }
            x.append(">x" + i + "\n" + new String(gene) + "\n");
            // Each Y gene differs from its X gene at one position, position 40.
            gene[40] = gene[40] == 'A' ? 'C' : 'A';
            y.append(">y" + i + "\n" + new String(gene) + "\n");
        }
        write("data/X.fasta", x.toString());
        write("data/Y.fasta", y.toString());
        String out = run("DataType=DNA");
        assertTrue(out, out.contains("Total number of blast jobs : 2"));
        assertEquals(lines("x0\ty0", "x1\ty1", "x2\ty2", "y0\tx0", "y1\tx1", "y2\tx2"), output(OUTPUT));
    }

    @Test
    public void homologyNeedsIdentityAndCoverageAboveThresholdsOnBothGenes() throws Exception {
        strain("A", "a", 10);
        strain("B", "b", 10);
        both("a1", "b1", 200);
        // An identity of 80.0 equals the threshold rather than exceeding it, so a3 and b3 are
        // expected to be excluded.
        hit(hitsAB, "a3", "b3", 80.0, 100, 100, 200);
        hit(hitsBA, "b3", "a3", 90, 100, 100, 200);
        // A query span of 70 over 100 residues is 70% coverage, exactly the threshold; the a7 pair
        // tests the same case on the subject side.
        hit(hitsAB, "a5", "b5", 90, 70, 100, 200);
        hit(hitsBA, "b5", "a5", 90, 100, 100, 200);
        hit(hitsAB, "a7", "b7", 90, 100, 70, 200);
        hit(hitsBA, "b7", "a7", 90, 100, 100, 200);
        assertEquals(lines("a1\tb1", "b1\ta1"), runRules(RULES, "N=1", "T_n=0"));
    }

    @Test
    public void bestHitsAreReciprocalWithinRatio() throws Exception {
        strain("A", "a", 20);
        strain("B", "b", 20);
        both("a10", "b9", 200);
        both("a10", "b10", 185);
        // This weaker hit for the same pair leaves the stored 185, since addHomolog keeps the
        // highest score.
        hit(hitsAB, "a10", "b10", 90, 100, 100, 100);
        both("a10", "b11", 170);
        // With a ratio of 0.9 and a best hit of 200, the cut is 180: b10 at 185 stays and b11 at
        // 170 drops, so a10 keeps both b9 and b10.
        assertEquals(lines("a10\tb10,b9", "b9\ta10", "b10\ta10"), runRules(RULES, "N=1", "T_n=0"));
    }

    @Test
    public void relativePositionsMustDifferByLessThanATenth() throws Exception {
        strain("A", "a", 10);
        strain("B", "b", 20);
        // Strain B has twice as many genes. By index over count, b5 at 0.25 and b13 at 0.65 lie
        // 0.05 from a2 and a6, while b19 at 0.95 lies 0.15 from a8 at 0.8 and is expected to drop
        // out.
        both("a2", "b5", 200);
        both("a6", "b13", 200);
        both("a8", "b19", 200);
        assertEquals(lines("a2\tb5", "b5\ta2", "a6\tb13", "b13\ta6"), runRules(RULES, "N=1", "T_n=0"));
    }

    @Test
    public void neighbourhoodMethodsCompareByPositionOrAsSets() throws Exception {
        strain("A", "a", 6);
        strain("B", "b", 6);
        // Genes a0 to a2 match b2 to b0 in reverse order, so their neighbours agree as sets but
        // not position by position.
        both("a0", "b2", 200);
        both("a1", "b1", 200);
        both("a2", "b0", 200);
        both("a3", "b3", 200);
        both("a4", "b4", 200);
        both("a5", "b5", 200);
        assertEquals(lines("a4\tb4", "b4\ta4", "a5\tb5", "b5\ta5"), runRules("result/data/output/Output_One2One_1e-5_80.0_70.0_1_2_0.9.txt", "N=1", "T_n=2"));
        // This run reuses the result files written for the previous run, and the method name
        // changes the output file name.
        run("N=1", "T_n=2", "NIR=UniqueIntersection");
        assertEquals(lines("a1\tb1", "b1\ta1", "a4\tb4", "b4\ta4", "a5\tb5", "b5\ta5"),
                output("result/data/output/Output_Intersection_1e-5_80.0_70.0_1_2_0.9.txt"));
    }
}
