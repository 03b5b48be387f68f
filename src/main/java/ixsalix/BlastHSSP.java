/*
 * Parses one tab-separated BLAST result line and keeps the two sequence ids, the percent identity,
 * the aligned span on the query and on the subject, and the bit score, while the mismatch, gap and
 * e-value columns are read past.
 */
package ixsalix;

/**
 * One line of BLAST's tabular output (-outfmt 6): qseqid, sseqid, pident, length, mismatch,
 * gapopen, qstart, qend, sstart, send, evalue, bitscore.
 */
public class BlastHSSP {

    private String query_id;
    private String subject_id;
    private double identityPercent;
    private int queryMatchingLength;
    private int subjectMatchingLength;
    private double bit_score;

    public BlastHSSP(String line) {
        // The line needs at least twelve tab-separated columns; fewer makes the indexing below
        // throw, and a non-numeric value in a numeric column throws NumberFormatException.
        String[] splits = line.split("\t");
        query_id = splits[0];
        subject_id = splits[1];
        identityPercent = Double.valueOf(splits[2]);
        // Columns 6 and 7 are qstart and qend, which are 1-based and inclusive, so qstart 1 and
        // qend 100 give a span of 100.
        queryMatchingLength = Integer.valueOf(splits[7]) - Integer.valueOf(splits[6]) + 1;
        subjectMatchingLength = Integer.valueOf(splits[9]) - Integer.valueOf(splits[8]) + 1;
        bit_score = Double.valueOf(splits[11]);
    }

    public String getQuery_id() {
        return query_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public double getIdentityPercent() {
        return identityPercent;
    }

    public int getQueryMatchingLength() {
        return queryMatchingLength;
    }

    public int getSubjectMatchingLength() {
        return subjectMatchingLength;
    }

    public double getBit_score() {
        return bit_score;
    }
}
