/*
 * Loads one FASTA file into an ordered list of genes, naming the strain after the file name minus
 * the configured suffix. Each header line opens a new gene linked to the one before it. Its length
 * is the count of non-blank characters on the following lines up to the next header or the end of
 * the file.
 */
package ixsalix;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Strain {

    private String strainFileName;
    private String strainName;
    public ArrayList<Gene> genes = new ArrayList<>();

    public Strain(File file) {
        strainFileName = file.getName();
        // The file name must end with DataHandler.fileSuffix: "strainA.fasta" with ".fasta" gives
        // "strainA". A name shorter than the suffix throws here, outside the try.
        strainName = strainFileName.substring(0, strainFileName.length() - DataHandler.fileSuffix.length());

        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line;
            Gene gene = null;
            int length = 0;
            // Each '>' line starts a gene named by its first word, as BLAST reports it; the
            // sequence lines after it give its length.
            while ((line = reader.readLine()) != null) {
                // Trimming makes blank lines and trailing spaces add nothing to a gene's length.
                line = line.trim();
                if (line.startsWith(">")) {
                    if (gene != null) {
                        // A gene's length is only known once the next header appears, so it is set
                        // on the previous gene here.
                        gene.setSequenceLength(length);
                    }
                    // For the header "> a0 protein", the name is "a0".
                    gene = new Gene(line.substring(1).trim().split("\\s+")[0], this, genes.size(), gene);
                    genes.add(gene);
                    length = 0;
                } else {
                    // Text before the first header is counted and then reset at that header, so it
                    // belongs to no gene.
                    length += line.length();
                }
            }
            // The last gene has no following header, so its length is set after the loop.
            if (gene != null) {
                gene.setSequenceLength(length);
            }
        } catch (Exception exp) {
            // A read error is logged, and the strain keeps whatever genes were read before it.
            Logger.getLogger(Strain.class.getName()).log(Level.SEVERE, null, exp);
        }
    }

    public String getStrainFileName() {
        return strainFileName;
    }

    public String getStrainName() {
        return strainName;
    }
}
