/*
 * Finds orthologous genes across bacterial strains. It loads one sequence file per strain and
 * builds a BLAST database for each. It queues a search for every ordered pair of different
 * strains, then waits for the worker threads to finish. Each tabular result becomes homolog links
 * with bit scores, kept only when identity and coverage thresholds pass. Two genes become
 * orthologs when they are near-best hits in both directions, lie in different strains, share
 * enough homologous neighbours and sit at similar relative positions. All settings and strains
 * live in static DataHandler fields, so the steps must run in main's order.
 */
package ixsalix;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IxsaLix {

    /**
     * Maps a homology ID to the genes in that group; addGeneToHomologyGroup fills it and
     * resolveConflicts merges two groups into one.
     */
    static HashMap<String, ArrayList<Gene>> homologyList;
    /**
     * Maps a gene to the genes proposed as its orthologs, with no duplicates per list;
     * inferOrthologyRelations keeps only pairs listed in both directions.
     */
    static HashMap<Gene, ArrayList<Gene>> orthologyCandidateList;
    /**
     * Filled by addBlastQueriesToJobList before any worker is started, so the list is complete
     * when the threads begin.
     */
    public static ArrayList<BlastJob> jobList;
    /**
     * Holds every started worker so waitForWorkerThreads can poll them; it stays empty when no
     * BLAST job was queued.
     */
    public static ArrayList<Worker> workerThreads;

    public static void main(String[] args) {

        // The config must be read first, because init builds every directory and the output file
        // name from the E-value, thresholds and input folder it sets.
        readConfigFile();
        init();
        // Strains are loaded before databases and jobs are made, because both iterate over
        // DataHandler.strains and use each strain's file name.
        readAndLoadData();
        makeBlastDBs();
        addBlastQueriesToJobList();
        callWorkerThreads();
        waitForWorkerThreads();
        // Homology inference reads the result files, so it must follow the wait for the BLAST
        // workers; ortholog inference then needs the homolog links it records.
        inferHomologyRelations();
        inferOrthologyRelations2();

    }

    /**
     * Parses config.txt in the working directory as key=value lines. Lines starting with # and
     * empty lines are skipped, and unknown keys are ignored. The key must match exactly, because
     * only the value is trimmed. Any exception ends the program with status 0. That covers a
     * missing file, a recognised key with no "=", and a number that will not parse. For example,
     * "T_c" with no value throws on splits[1] and exits. A value that itself contains "=" keeps
     * only the text before its second "=".
     */
    private static void readConfigFile() {

        System.out.println("Reading config.txt...");
        String line;

        try (BufferedReader reader = new BufferedReader(new FileReader("config.txt"))) {

            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#") || line.equals("")) {
                    continue;
                }
                String[] splits = line.split("=");
                switch (splits[0]) {
                    case "InputDataFolder":
                        // A separator is appended because the folder is used both as a directory
                        // and as a prefix for file names. All later paths use the same
                        // separator.
                        DataHandler.dataDir = splits[1].trim() + File.separator;
                        break;
                    case "FileSuffix":
                        DataHandler.fileSuffix = splits[1].trim();
                        break;
                    case "DataType":
                        if (splits[1].trim().equals("AA")) {
                            DataHandler.dataType = DataHandler.DATA_TYPE.AA;
                        } else if (splits[1].trim().equals("DNA")) {
                            DataHandler.dataType = DataHandler.DATA_TYPE.DNA;
                        } else {
                            System.err.println("Error: Wrong data type!");
                            System.exit(0);
                        }
                        break;
                    case "Evalue":
                        DataHandler.evalue = splits[1].trim();
                        break;
                    case "T_i":
                        DataHandler.homologySimilarityThreshold = Double.valueOf(splits[1].trim());
                        break;
                    case "T_c":
                        DataHandler.homologyCoverageThreshold = Double.valueOf(splits[1].trim());
                        break;
                    case "N":
                        DataHandler.orthologyNeighbourhoodSize = Integer.valueOf(splits[1].trim());
                        break;
                    case "T_n":
                        DataHandler.orthologyNeighbourhoodThreshold = Integer.valueOf(splits[1].trim());
                        break;
                    case "T_b":
                        DataHandler.bestHitFractionRatio = Double.valueOf(splits[1].trim());
                        break;
                    // UniqueIntersection selects the any-to-any neighbour matching and
                    // One2OneMapping the position-by-position matching; any other text exits the
                    // program.
                    case "NIR":
                        if (splits[1].trim().equals("UniqueIntersection")) {
                            DataHandler.neighboorhoodMethod = DataHandler.NeighboodhoodMethod.Intersection;
                        } else if (splits[1].trim().equals("One2OneMapping")) {
                            DataHandler.neighboorhoodMethod = DataHandler.NeighboodhoodMethod.One2One;
                        } else {
                            System.err.println("Error: Wrong data type!");
                            System.exit(0);
                        }
                        break;
                    case "NumberOfThreads":
                        DataHandler.threadCount = Integer.valueOf(splits[1].trim());
                        break;
                    default:
                        break;
                }

            }

        } catch (Exception exp) {
            System.err.println("Error Reading Config File! Exiting program!");
            System.exit(0);
        }

    }

    /**
     * Derives all result paths from the config values, creates the directories, and resets the
     * static lists and maps so later steps can add to them.
     */
    private static void init() {

        // Results live under result/ plus the input folder name, so each data set gets its own
        // tree. BLAST results are further split by E-value, so cached results are only reused for
        // the same E-value.
        DataHandler.workingDir = DataHandler.baseDir + "result" + File.separator + DataHandler.dataDir;
        DataHandler.blastdbDir = DataHandler.workingDir + "blastdb" + File.separator;
        DataHandler.blastResultDir = DataHandler.workingDir + "blast_results" + File.separator + DataHandler.evalue + File.separator;
        DataHandler.queriesDir = DataHandler.workingDir + "queries" + File.separator;
        DataHandler.outputDir = DataHandler.workingDir + "output" + File.separator;
        // Every parameter is encoded in the name, so runs with different settings do not overwrite
        // each other. For example, NIR=One2OneMapping, Evalue=1e-5, T_i=30, T_c=80, N=3, T_n=4 and
        // T_b=0.9 give Output_One2One_1e-5_30.0_80.0_3_4_0.9.txt. The doubles print with ".0", but
        // the integers do not.
        DataHandler.outputFileNameForOrthology = "Output_"+DataHandler.neighboorhoodMethod+"_" + DataHandler.evalue + "_" + DataHandler.homologySimilarityThreshold + "_" + DataHandler.homologyCoverageThreshold + "_" + DataHandler.orthologyNeighbourhoodSize + "_" + DataHandler.orthologyNeighbourhoodThreshold + "_" + DataHandler.bestHitFractionRatio + ".txt";
        DataHandler.strains = new ArrayList<>();
        jobList = new ArrayList<>();
        workerThreads = new ArrayList<>();

        // mkdirs also creates the missing parent folders, such as result/<input folder>/, and does
        // nothing when they already exist.
        new File(DataHandler.blastdbDir).mkdirs();
        new File(DataHandler.blastResultDir).mkdirs();
        new File(DataHandler.queriesDir).mkdirs();
        new File(DataHandler.outputDir).mkdirs();

        homologyList = new HashMap<>();
        orthologyCandidateList = new HashMap<>();

    }

    /**
     * Prints the name of every gene whose homology ID is the empty string, scanning all strains in
     * list order.
     */
    private static void checkForZeroIds() {

        for (int i = 0; i < DataHandler.strains.size(); i++) {
            for (int j = 0; j < DataHandler.strains.get(i).genes.size(); j++) {
                if (DataHandler.strains.get(i).genes.get(j).getHomologyID().equals("")) {
                    System.out.println(DataHandler.strains.get(i).genes.get(j).getName());
                }
            }
        }
    }

    /**
     * Creates one Strain per file in the input folder whose name matches the configured suffix.
     * The order of DataHandler.strains follows the listing order of File.listFiles, which is not
     * sorted. That order then drives the job order and the order of lines in the output.
     */
    private static void readAndLoadData() {

        long time1 = System.currentTimeMillis();
        System.out.println("############################ Starting to read and load data ############################");

        File folder = new File(DataHandler.dataDir);
        File[] faFiles = folder.listFiles(new FileExtFilter(DataHandler.fileSuffix));
        Strain strain;
        for (int i = 0; i < faFiles.length; i++) {
            strain = new Strain(faFiles[i]);
            DataHandler.strains.add(strain);
        }

        long time2 = System.currentTimeMillis();
        System.out.print("Total time for reading and loading sequence data in miliseconds = ");
        System.out.println(time2 - time1);

    }

    /**
     * Runs makeblastdb once per strain on that strain's input file and writes the database under
     * blastdbDir, named after the strain. DNA data gives a nucleotide database and AA data a
     * protein one.
     */
    private static void makeBlastDBs() {

        String dbType = "";
        if (DataHandler.dataType.equals(DataHandler.DATA_TYPE.DNA)) {
            dbType = "nucl";
        } else {
            dbType = "prot";
        }

        long time1 = System.currentTimeMillis();
        System.out.println("############################ Starting to create blast databases ############################");

        String command;
        int strainCount = DataHandler.strains.size();
        Strain strain;

        for (int i = 0; i < strainCount; i++) {

            try {
                strain = DataHandler.strains.get(i);
                command = "makeblastdb -in " + DataHandler.dataDir + strain.getStrainFileName() + " -out " + DataHandler.blastdbDir + strain.getStrainName() + " -dbtype " + dbType;
                // waitFor blocks until makeblastdb exits, so every database exists before any
                // search is queued. A failure for one strain is logged, and the loop continues
                // with the next strain.
                Runtime.getRuntime().exec(command).waitFor();
            } catch (Exception exp) {
                Logger.getLogger(IxsaLix.class.getName()).log(Level.SEVERE, null, exp);
                exp.printStackTrace();
            }

        }

        long time2 = System.currentTimeMillis();
        System.out.print("Total time for creating blast databases in miliseconds = ");
        System.out.println(time2 - time1);
    }

    /**
     * Queues one BlastJob for every ordered pair of different strains, so n strains give n*(n-1)
     * jobs; for example, 4 strains give 12. A pair is skipped when its result file already exists
     * in the folder for the current E-value, which makes a rerun compute only the missing
     * searches.
     */
    private static void addBlastQueriesToJobList() {

        String blastCommand = "";
        String blastTask = "";
        String moreArgument = "";

        if (DataHandler.dataType.equals(DataHandler.DATA_TYPE.DNA)) {
            blastCommand = "blastn";
            blastTask = "blastn";
            // For DNA only the plus strand of the query is searched; for protein data the extra
            // argument stays empty.
            moreArgument = " -strand plus";
        } else {
            blastCommand = "blastp";
            blastTask = "blastp";
        }

        long startTime = System.currentTimeMillis();
        System.out.println("############################ Adding Blast jobs to job list ############################");

        int strainCount = DataHandler.strains.size();
        Strain strQuery, strDB;
        BlastJob job;

        String blastResultFileName = "";

        for (int i = 0; i < strainCount; i++) {
            for (int j = 0; j < strainCount; j++) {
                try {
                    if (i != j) {
                        strQuery = DataHandler.strains.get(i);
                        strDB = DataHandler.strains.get(j);
                        // The name holds both file names in query-then-database order, so A
                        // against B and B against A get separate files; inferHomologyRelations
                        // rebuilds the same names to find them.
                        blastResultFileName = "Q-" + strQuery.getStrainFileName() + "_DB-" + strDB.getStrainFileName() + ".result.txt";
                        if (!(new File(DataHandler.blastResultDir + blastResultFileName).exists())) {
                            job = new BlastJob(strDB, strQuery, blastResultFileName, blastCommand, blastTask, moreArgument);
                            jobList.add(job);
                        }
                    }
                } catch (Exception exp) {
                    System.err.println(exp);
                }
            }
        }

        System.out.println("Total number of blast jobs : " + jobList.size());
        long endTime = System.currentTimeMillis();
        System.out.print("Total time for adding blast jobs to job list in miliseconds = ");
        System.out.println(endTime - startTime);
    }

    /**
     * Starts NumberOfThreads workers only when at least one job is queued. With a thread count of
     * 0 no worker starts, and the wait step then returns at once.
     */
    private static void callWorkerThreads() {

        System.out.println("############################ Calling worker threads... ############################");
        System.out.println("Number of worker threads : " + DataHandler.threadCount);
        if (jobList.size() > 0) {
            for (int i = 0; i < DataHandler.threadCount; i++) {
                Worker worker = new Worker("worker " + i);
                worker.start();
                workerThreads.add(worker);
            }
        } else {
            System.out.println("No worker thread has been called. All Blast jobs have been computed previously.");
        }
    }

    /**
     * Polls every worker's isAlive and stops once none is alive. The check runs every 5 seconds
     * and sleeps once more after the last worker ends, so up to 5 seconds pass before the next
     * step. An interrupt ends the wait early with an error message.
     */
    private static void waitForWorkerThreads() {

        try {

            if (workerThreads.size() == 0) {
                return;
            }
            boolean flag = true;
            System.out.println("Waiting for worker threads to be finished!");
            while (flag) {
                flag = false;
                for (int i = 0; i < workerThreads.size(); i++) {
                    flag = flag || workerThreads.get(i).isAlive();
                }
                Thread.sleep(5000);//sleep for 5 seconds

            }
            System.out.println("Blast jobs are done!");
        } catch (Exception exp) {
            System.err.println("Error in waiting for worker threads!");
        }
    }

    /**
     * Runs blastn.exe on the current thread for each pair whose result file is missing. This
     * method is not called from main. The inner loop starts at j = i, so it covers a strain
     * against itself and only one direction of each pair of different strains.
     */
    private static void computeBlastQueries_depricated() {

        long startTime = System.currentTimeMillis();
        System.out.println("############################ Staring to compute blast queries ############################");

        int strainCount = DataHandler.strains.size();
        Strain strQuery, strDB;
        String command;
        String blastResultFileName = "";

        for (int i = 0; i < strainCount; i++) {
            for (int j = i; j < strainCount; j++) {
                try {
                    long time1 = System.currentTimeMillis();
                    strQuery = DataHandler.strains.get(i);// the query
                    strDB = DataHandler.strains.get(j);// the DB

                    blastResultFileName = "Q-" + strQuery.getStrainFileName() + "_DB-" + strDB.getStrainFileName() + ".result.txt";
                    System.out.print("Computing " + blastResultFileName + " : ");
                    if (new File(DataHandler.blastResultDir + blastResultFileName).exists()) {
                        long time2 = System.currentTimeMillis();
                        System.out.print("Already Exist! Time : ");
                        System.out.println(time2 - time1);
                    } else {
                        command = "blastn.exe -task blastn -evalue " + DataHandler.evalue
                                + " -db " + DataHandler.blastdbDir + strDB.getStrainName()
                                + " -query " + DataHandler.dataDir + strQuery.getStrainFileName()
                                + " -out " + DataHandler.blastResultDir + blastResultFileName + " -outfmt 6 -strand plus";
                        Runtime.getRuntime().exec(command).waitFor();
                        long time2 = System.currentTimeMillis();
                        System.out.print("DONE. Time : ");
                        System.out.println(time2 - time1);
                    }

                } catch (Exception exp) {
                    Logger.getLogger(IxsaLix.class.getName()).log(Level.SEVERE, null, exp);
                    System.err.println(exp);
                }
            }
        }

        long endTime = System.currentTimeMillis();
        System.out.print("Total time for computing blast queries in miliseconds = ");
        System.out.println(endTime - startTime);
    }

    /**
     * Reads the result file of every ordered pair of different strains and records homolog links
     * on the query strain's genes. The reverse direction is recorded when the mirrored file is
     * read. A missing or unreadable file only prints an error inside analyseBlastResultFile, and
     * the loop continues.
     */
    private static void inferHomologyRelations() {

        long time1 = System.currentTimeMillis();
        System.out.println("############################ Starting to analyse blast results to infer homology relations ############################");

        int strainCount = DataHandler.strains.size();
        Strain strQuery, strDB;
        String blastResultFileName = "";

        for (int i = 0; i < strainCount; i++) {
            for (int j = 0; j < strainCount; j++) {
                if (i != j) {// An Strain is not homologous of itself
                    strQuery = DataHandler.strains.get(i);// the query
                    strDB = DataHandler.strains.get(j);// the DB

                    blastResultFileName = "Q-" + strQuery.getStrainFileName() + "_DB-" + strDB.getStrainFileName() + ".result.txt";
                    analyseBlastResultFile(strQuery, strDB, blastResultFileName);

                }
            }
        }
        long time2 = System.currentTimeMillis();
        System.out.print("Total time for inferring homology relations from blast results in miliseconds = ");
        System.out.println(time2 - time1);
    }

    /**
     * Collects the N nearest genes before and after each gene, padding with null past a strain
     * end, and compares them position by position. The k-th previous gene of gene1 is compared
     * only with the k-th previous gene of gene2, and likewise for the next genes. The score can
     * reach 2N and must be at least T_n. For example, with N=2 and T_n=3, three matching slots out
     * of four are enough.
     */
    private static boolean haveSimiliarContext_One2One(Gene gene1, Gene gene2, int neighberhoodSize) {

        int score = 0;

        ArrayList<Gene> context1_prev, context2_prev, context1_next, context2_next;
        context1_prev = new ArrayList<>();
        context2_prev = new ArrayList<>();
        context1_next = new ArrayList<>();
        context2_next = new ArrayList<>();

        Gene prevGene1, prevGene2;
        Gene nextGene1, nextGene2;
        prevGene1 = gene1.getpreviousGene();
        prevGene2 = gene2.getpreviousGene();
        nextGene1 = gene1.getNextGene();
        nextGene2 = gene2.getNextGene();

        // Each iteration adds exactly one entry to each of the four lists, so every list ends with
        // N entries and the indices line up in the comparison below.
        for (int i = 0; i < neighberhoodSize; i++) {
            if (prevGene1 != null) {
                context1_prev.add(prevGene1);
                prevGene1 = prevGene1.getpreviousGene();
            } else {
                context1_prev.add(null);
            }
            if (nextGene1 != null) {
                context1_next.add(nextGene1);
                nextGene1 = nextGene1.getNextGene();
            } else {
                context1_next.add(null);
            }
            if (prevGene2 != null) {
                context2_prev.add(prevGene2);
                prevGene2 = prevGene2.getpreviousGene();
            } else {
                context2_prev.add(null);
            }
            if (nextGene2 != null) {
                context2_next.add(nextGene2);
                nextGene2 = nextGene2.getNextGene();
            } else {
                context2_next.add(null);
            }
        }

        if (context1_next.size() != context2_next.size()) {
            System.err.println("What the ...!");
        }
        if (context1_prev.size() != context2_prev.size()) {
            System.err.println("What the ...!");
        }

        for (int i = 0; i < neighberhoodSize; i++) {
            if (context1_prev.get(i) != null && context2_prev.get(i) != null) {
                // A slot matches when either gene lists the other as a homolog. This is needed
                // because links are recorded per query direction and one direction's search may
                // have failed the thresholds.
                if (context1_prev.get(i).hasHomolog(context2_prev.get(i)) || context2_prev.get(i).hasHomolog(context1_prev.get(i))) {
                    score++;
                }
            } else if (context1_prev.get(i) == null && context2_prev.get(i) == null) {
                score++;

            }

            if (context1_next.get(i) != null && context2_next.get(i) != null) {
                if (context1_next.get(i).hasHomolog(context2_next.get(i)) || context2_next.get(i).hasHomolog(context1_next.get(i))) {
                    score++;
                }
            } else if (context1_next.get(i) == null && context2_next.get(i) == null) {
                score++;

            }

        }
        return (DataHandler.orthologyNeighbourhoodThreshold <= score);
    }

    /**
     * Builds one interleaved list per gene of length 2N: previous 1, next 1, previous 2, next 2,
     * and so on. Each neighbour of gene1 then scores against the first homologous neighbour of
     * gene2 that has not already been matched, in any slot or direction. For example, with N=1,
     * take gene1 neighbours [null, a] and gene2 neighbours [null, b] where a and b are homologs.
     * The nulls match at index 0, a matches b, and the score is 2.
     */
    private static boolean haveSimiliarContext_UniqueIntersection(Gene gene1, Gene gene2, int neighberhoodSize) {

        ArrayList<Gene> alreadyMatched = new ArrayList<>();

        int score = 0;

        ArrayList<Gene> context1, context2;
        context1 = new ArrayList<>();
        context2 = new ArrayList<>();

        Gene prevGene1, prevGene2;
        Gene nextGene1, nextGene2;
        prevGene1 = gene1.getpreviousGene();
        prevGene2 = gene2.getpreviousGene();
        nextGene1 = gene1.getNextGene();
        nextGene2 = gene2.getNextGene();

        for (int i = 0; i < neighberhoodSize; i++) {
            if (prevGene1 != null) {
                context1.add(prevGene1);
                prevGene1 = prevGene1.getpreviousGene();
            } else {
                context1.add(null);
            }
            if (nextGene1 != null) {
                context1.add(nextGene1);
                nextGene1 = nextGene1.getNextGene();
            } else {
                context1.add(null);
            }
            if (prevGene2 != null) {
                context2.add(prevGene2);
                prevGene2 = prevGene2.getpreviousGene();
            } else {
                context2.add(null);
            }
            if (nextGene2 != null) {
                context2.add(nextGene2);
                nextGene2 = nextGene2.getNextGene();
            } else {
                context2.add(null);
            }
        }

        if (context1.size() != context2.size()) {
            System.err.println("What the ...!");
        }

        // Each gene2 neighbour can be counted only once, because alreadyMatched keeps it from
        // being used again. A gene1 neighbour whose homolog was already taken keeps scanning later
        // slots.
        for (int i = 0; i < 2 * neighberhoodSize; i++) {
            for (int j = 0; j < 2 * neighberhoodSize; j++) {
                if (context1.get(i) != null && context2.get(j) != null) {
                    if (context1.get(i).hasHomolog(context2.get(j)) || context2.get(j).hasHomolog(context1.get(i))) {
                        if (!alreadyMatched.contains(context2.get(j))) {
                            score++;
                            alreadyMatched.add(context2.get(j));
                            break;
                        }
                    }
                } else if (context1.get(i) == null && context2.get(j) == null && i == j) {
                    score++;
                    break;
                }
            }
        }
        return (DataHandler.orthologyNeighbourhoodThreshold <= score);
    }

    /**
     * Both the neighbourhood test chosen by NIR and the position test must pass, in addition to
     * the best-hit test done by the caller.
     */
    private static boolean areOrthologs(Gene gene1, Gene gene2) {

        if (gene1.getStrainName().equals(gene2.getStrainName())) {
            return false; // Genes on the same strain are Paralogs
        }
        if (DataHandler.neighboorhoodMethod.equals(DataHandler.NeighboodhoodMethod.One2One)) {
            return haveSimiliarContext_One2One(gene1, gene2, DataHandler.orthologyNeighbourhoodSize) && haveSimilarPosition(gene1, gene2);
        } else if (DataHandler.neighboorhoodMethod.equals(DataHandler.NeighboodhoodMethod.Intersection)) {
            return haveSimiliarContext_UniqueIntersection(gene1, gene2, DataHandler.orthologyNeighbourhoodSize) && haveSimilarPosition(gene1, gene2);
        } else {
            return false;
        }
    }

    /**
     * Compares relative positions, where each gene's location number is divided by its strain's
     * gene count. For example, position 50 of 1000 gives 0.05 and position 120 of 2000 gives 0.06,
     * a distance of 0.01. The distance must be below DataHandler.distanceThreshold, which
     * readConfigFile does not set.
     */
    private static boolean haveSimilarPosition(Gene gene1, Gene gene2) {

        int lenStrain1 = gene1.getStrain().genes.size();
        int lenStrain2 = gene2.getStrain().genes.size();

        int posGene1 = gene1.getLocationNumber();
        int posGene2 = gene2.getLocationNumber();

        double dist = Math.abs(((double) posGene1 / lenStrain1) - ((double) posGene2 / lenStrain2));
        return dist < DataHandler.distanceThreshold;

    }

    /**
     * Tells whether secondGene is already in firstGene's candidate list; a gene with no entry
     * yields false.
     */
    private static boolean orthologyListContains(Gene firstGene, Gene secondGene) {

        if (orthologyCandidateList.containsKey(firstGene)) {
            return orthologyCandidateList.get(firstGene).contains(secondGene);
        } else {
            return false;
        }

    }

    /**
     * Checks every homolog link of every gene for a reciprocal near-best hit, then for
     * neighbourhood and position. The pairs that pass are written, one line per gene that has
     * orthologs.
     */
    private static void inferOrthologyRelations2() {

        //Collect the orthologs from the best-hit candidates
        for (int i = 0; i < DataHandler.strains.size(); i++) {

            for (int j = 0; j < DataHandler.strains.get(i).genes.size(); j++) {
                Gene firstGene = DataHandler.strains.get(i).genes.get(j);
                HashMap<Gene, Double> homologs = firstGene.getHomologs();

                for (Map.Entry<Gene, Double> entrySet : homologs.entrySet()) {
                    Gene secondGene = entrySet.getKey();
                    double bitScore = entrySet.getValue();

                    // Both directions must reach T_b times the best bit score the gene has in the
                    // other's strain. For example, with T_b=0.9 and a best hit of 200 into that
                    // strain, a score of 185 passes the 180 cutoff. The hasHomolog check comes
                    // first, so the map lookup that follows never unboxes a missing score.
                    if ((bitScore >= firstGene.getBestHomologyScoreForStrain(secondGene.getStrain()) * DataHandler.bestHitFractionRatio) && (secondGene.hasHomolog(firstGene)) && (secondGene.getHomologs().get(firstGene) >= secondGene.getBestHomologyScoreForStrain(firstGene.getStrain()) * DataHandler.bestHitFractionRatio)) {
                        if (areOrthologs(firstGene, secondGene)) {
                            firstGene.addOrtholog(secondGene);
                            // Links are added to both genes, and the bit-score test is symmetric,
                            // so the same pair can be reached again later from secondGene's own
                            // loop.
                            secondGene.addOrtholog(firstGene);
                        }
                    }
                }
            }
        }
        //Write the orthology-pairs on the resulting file
        try {
            // Output lines are the gene name, a tab, and then its ortholog names separated by
            // commas, such as g1<TAB>g7,g9. The file is overwritten on each run with the same
            // settings.
            BufferedWriter writer = new BufferedWriter(new FileWriter(DataHandler.outputDir + DataHandler.outputFileNameForOrthology));
            Strain strain;
            Gene gene;
            ArrayList<Gene> orthologs;
            for (int i = 0; i < DataHandler.strains.size(); i++) {
                strain = DataHandler.strains.get(i);

                for (int j = 0; j < strain.genes.size(); j++) {
                    gene = strain.genes.get(j);
                    orthologs = gene.getOrthologs();
                    if (orthologs.size() > 0) {
                        writer.write(gene.getName());
                        writer.write("\t");
                        writer.write(orthologs.get(0).getName());
                        for (int k = 1; k < orthologs.size(); k++) {
                            writer.write("," + orthologs.get(k).getName());
                        }
                        writer.newLine();
                    }
                }

            }

            writer.flush();
            writer.close();
        } catch (Exception exp) {
            System.err.println(exp.getMessage());
        }
    }

    /**
     * Older inference from orthologyCandidateList. A pair is accepted only when each gene appears
     * in the other's candidate list and areOrthologs holds. Only firstGene receives the link here,
     * and the mirrored map entry adds the other direction. The output file and format match
     * inferOrthologyRelations2.
     */
    private static void inferOrthologyRelations() {

        for (Map.Entry<Gene, ArrayList<Gene>> entrySet : orthologyCandidateList.entrySet()) {
            Gene firstGene = entrySet.getKey();
            ArrayList<Gene> geneList = entrySet.getValue();
            Gene secondGene;

            for (int i = 0; i < geneList.size(); i++) {

                secondGene = geneList.get(i);
                if (orthologyListContains(secondGene, firstGene) && areOrthologs(firstGene, secondGene)) {
                    firstGene.addOrtholog(secondGene);
                }

            }
        }

        //Write the orthology-pairs on the resulting file
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(DataHandler.outputDir + DataHandler.outputFileNameForOrthology));
            Strain strain;
            Gene gene;
            ArrayList<Gene> orthologs;
            for (int i = 0; i < DataHandler.strains.size(); i++) {
                strain = DataHandler.strains.get(i);

                for (int j = 0; j < strain.genes.size(); j++) {
                    gene = strain.genes.get(j);
                    orthologs = gene.getOrthologs();
                    if (orthologs.size() > 0) {
                        writer.write(gene.getName());
                        writer.write("\t");
                        writer.write(orthologs.get(0).getName());
                        for (int k = 1; k < orthologs.size(); k++) {
                            writer.write("," + orthologs.get(k).getName());
                        }
                        writer.newLine();
                    }
                }

            }

            writer.flush();
            writer.close();
        } catch (Exception exp) {
            System.err.println(exp.getMessage());
        }
    }

    /**
     * Returns the shorter length as a percentage of the longer one, so the order of the arguments
     * does not matter. For example, 240 and 300 both ways give 80.0. A zero against a positive
     * length gives 0. Two zeros give NaN, which fails every threshold comparison.
     */
    private static double computeRatio(int len1, int len2) {
        if (len1 > len2) {
            return ((double) len2 / len1) * 100;
        } else {
            return ((double) len1 / len2) * 100;
        }
    }

    /**
     * Appends secondGene to firstGene's candidate list, creating the list on the first call. A
     * gene already in the list, tested with equals, is not added again.
     */
    private static void addOrthologyCandidate(Gene firstGene, Gene secondGene) {
        if (orthologyCandidateList.containsKey(firstGene)) {// if already has entry for this gene
            ArrayList<Gene> tmpGeneList = orthologyCandidateList.get(firstGene);
            if (!tmpGeneList.contains(secondGene)) {
                orthologyCandidateList.get(firstGene).add(secondGene);
            }
        } else {//add new list and new entry
            ArrayList<Gene> tmpGeneList = new ArrayList<>();
            tmpGeneList.add(secondGene);
            orthologyCandidateList.put(firstGene, tmpGeneList);
        }
    }

    private static void addGeneToHomologyGroup(String id, Gene gene) {
        if (homologyList.containsKey(id)) {// if already has entry for this ID
            ArrayList<Gene> tmpGeneList = homologyList.get(id);
            boolean foundFlag = false;
            for (int i = 0; i < tmpGeneList.size(); i++) {
                // Duplicates are detected by gene name rather than by object, so two Gene objects
                // with the same name count as one member.
                if (tmpGeneList.get(i).getName().equals(gene.getName())) {
                    foundFlag = true;
                    break;
                }
            }
            if (!foundFlag) {
                homologyList.get(id).add(gene);
            }
        } else {//add new list and new entry
            ArrayList<Gene> tmpGeneList = new ArrayList<>();
            tmpGeneList.add(gene);
            homologyList.put(id, tmpGeneList);
        }
    }

    /**
     * Merges two homology groups by moving every member of the smaller one into the larger,
     * relabelling each member's homology ID and removing the smaller group's entry. For example,
     * with 5 genes under id_1 and 3 under id_2, id_1 ends with 8 genes. When the sizes are equal,
     * id_1's members move to id_2. Any exception, such as an ID with no entry, is printed and the
     * merge stops.
     */
    private static void resolveConflicts(String id_1, String id_2) {
        try {
            ArrayList<Gene> tmpList;
            if (homologyList.get(id_1).size() > homologyList.get(id_2).size()) {
                // Move the members of id_2's list to id_1 list and delete id_2
                tmpList = homologyList.remove(id_2);

                for (int i = 0; i < tmpList.size(); i++) {
                    tmpList.get(i).setHomologyID(id_1);
                    homologyList.get(id_1).add(tmpList.get(i));
                }
            } else {
                // Move the members of id_1's list to id_2 list and delete id_1
                tmpList = homologyList.remove(id_1);

                for (int i = 0; i < tmpList.size(); i++) {
                    tmpList.get(i).setHomologyID(id_2);
                    homologyList.get(id_2).add(tmpList.get(i));
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Reads one tabular BLAST result file of query strain against database strain, one HSSP per
     * line. For each line it finds the query gene and the subject gene by exact name with a linear
     * scan. It then records the subject as a homolog of the query when both coverage ratios and
     * the identity pass their thresholds. Any exception stops reading this file, and the links
     * already added are kept.
     */
    private static void analyseBlastResultFile(Strain strQuery, Strain strDB, String resultFile) {
        try (BufferedReader reader = new BufferedReader(new FileReader(DataHandler.blastResultDir + resultFile))) {
            String line = "";

            double similarityThreshold = DataHandler.homologySimilarityThreshold;
            double coverageThreshold = DataHandler.homologyCoverageThreshold;
            // Go through all HSSPs; if the pair passes the thresholds, record it as a homology

            while ((line = reader.readLine()) != null) {
                BlastHSSP hssp = new BlastHSSP(line);

                for (int i = 0; i < strQuery.genes.size(); i++) {
                    // Find the query gene for the resulting HSSP
                    if (strQuery.genes.get(i).getName().equals(hssp.getQuery_id())) {
                        for (int j = 0; j < strDB.genes.size(); j++) {
                            // Find the database gene for the resulting HSSP
                            if (strDB.genes.get(j).getName().equals(hssp.getSubject_id())) {
                                // Coverage compares each gene's full length with its aligned
                                // length through computeRatio, so T_c is on a 0–100 scale. For
                                // example, a 500-long gene with 450 aligned gives 90, which passes
                                // T_c=80. All three tests are strict, so a value equal to its
                                // threshold fails.
                                if ((computeRatio(strQuery.genes.get(i).getSequenceLength(), hssp.getQueryMatchingLength()) > coverageThreshold)
                                        && (computeRatio(strDB.genes.get(j).getSequenceLength(), hssp.getSubjectMatchingLength()) > coverageThreshold)
                                        && (hssp.getIdentityPercent() > similarityThreshold)) {

                                    // add the db as the homolog for the query
                                    strQuery.genes.get(i).addHomolog(strDB.genes.get(j), hssp.getBit_score());

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception exp) {
            System.err.println("Error!");
            exp.printStackTrace();
        }
    }

}
