/*
 * Represents one gene as a node in its strain's ordered gene list, linked to the genes before and
 * after it. Each gene collects homologs mapped to their best bit score and a duplicate-free list
 * of orthologs. The links are set at construction, so genes must be created in file order for the
 * chain to match the list.
 */
package ixsalix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Gene {

    private String name;
    private Strain strain;
    /**
     * This is the 0-based index in the strain's gene list, because Strain passes genes.size() just
     * before adding the gene.
     */
    private int locationNumber;
    private int sequenceLength;
    private Gene previousGene;
    private Gene nextGene;
    private String homologyID = "";
    // Kept in the order the BLAST results list them, so a rerun writes the same file
    private HashMap<Gene, Double> homologs = new LinkedHashMap<>();
    private ArrayList<Gene> orthologs = new ArrayList<>();

    /**
     * Creating a gene fills in its predecessor's nextGene, so the chain grows as genes are made in
     * order. The last gene's nextGene stays null, and so does the first gene's previousGene.
     */
    public Gene(String name, Strain strain, int locationNumber, Gene previousGene) {
        this.name = name;
        this.strain = strain;
        this.locationNumber = locationNumber;
        this.previousGene = previousGene;
        if (previousGene != null) {
            previousGene.nextGene = this;
        }
    }

    public String getName() {
        return name;
    }

    public Strain getStrain() {
        return strain;
    }

    public String getStrainName() {
        return strain.getStrainName();
    }

    public int getLocationNumber() {
        return locationNumber;
    }

    public int getSequenceLength() {
        return sequenceLength;
    }

    public void setSequenceLength(int sequenceLength) {
        this.sequenceLength = sequenceLength;
    }

    public Gene getpreviousGene() {
        return previousGene;
    }

    public Gene getNextGene() {
        return nextGene;
    }

    public String getHomologyID() {
        return homologyID;
    }

    public void setHomologyID(String homologyID) {
        this.homologyID = homologyID;
    }

    // Called once per passing HSP; the highest bit score for a gene is kept
    public void addHomolog(Gene gene, double bitScore) {
        // For hits of 150 and then 200 for the same gene, 200 is stored; a later 180 leaves 200 in
        // place.
        if (!homologs.containsKey(gene) || homologs.get(gene) < bitScore) {
            homologs.put(gene, bitScore);
        }
    }

    public boolean hasHomolog(Gene gene) {
        return homologs.containsKey(gene);
    }

    public HashMap<Gene, Double> getHomologs() {
        return homologs;
    }

    /**
     * The result is 0 when no homolog comes from that strain, and strains are compared by
     * reference.
     */
    public double getBestHomologyScoreForStrain(Strain strain) {
        double best = 0;
        for (Map.Entry<Gene, Double> entrySet : homologs.entrySet()) {
            if (entrySet.getKey().getStrain() == strain && entrySet.getValue() > best) {
                best = entrySet.getValue();
            }
        }
        return best;
    }

    public void addOrtholog(Gene gene) {
        // Gene does not override equals, so the check compares references by a linear scan, and
        // adding the same gene twice keeps one entry.
        if (!orthologs.contains(gene)) {
            orthologs.add(gene);
        }
    }

    public ArrayList<Gene> getOrthologs() {
        return orthologs;
    }
}
