/*
 * Runs one BLAST search of a query strain's FASTA file against another strain's database as an
 * external process. It writes tabular results to a named file in the result folder and blocks
 * until that process ends.
 */
package ixsalix;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BlastJob {

    private Strain strDB;
    private Strain strQuery;
    private String resultFileName;
    private String blastCommand;
    private String blastTask;
    private String moreArgument;

    public BlastJob(Strain strDB, Strain strQuery, String resultFileName, String blastCommand, String blastTask, String moreArgument) {
        this.strDB = strDB;
        this.strQuery = strQuery;
        this.resultFileName = resultFileName;
        this.blastCommand = blastCommand;
        this.blastTask = blastTask;
        this.moreArgument = moreArgument;
    }

    public void run() {
        try {
            long time1 = System.currentTimeMillis();
            // The names are appended straight after the DataHandler folders, so each folder must
            // end in a separator. moreArgument follows "-outfmt 6" with no space, so a non-empty
            // value must start with one.
            String command = blastCommand + " -task " + blastTask + " -evalue " + DataHandler.evalue
                    + " -db " + DataHandler.blastdbDir + strDB.getStrainName()
                    + " -query " + DataHandler.dataDir + strQuery.getStrainFileName()
                    + " -out " + DataHandler.blastResultDir + resultFileName + " -outfmt 6" + moreArgument;
            Runtime.getRuntime().exec(command).waitFor();
            long time2 = System.currentTimeMillis();
            System.out.println("Computing " + resultFileName + " : DONE. Time : " + (time2 - time1));
        } catch (Exception exp) {
            // Any failure, such as a missing executable, is logged and swallowed, so run returns
            // normally and a caller moves on to its next job.
            Logger.getLogger(BlastJob.class.getName()).log(Level.SEVERE, null, exp);
        }
    }
}
