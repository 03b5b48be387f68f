package ixsalix;

import java.util.ArrayList;

public class DataHandler {

    public enum DATA_TYPE {
        AA, DNA
    }

    public enum NeighboodhoodMethod {
        Intersection, One2One
    }

    // Paths, set by IxsaLix.readConfigFile and IxsaLix.init
    public static String dataDir;
    public static String baseDir = "";
    public static String workingDir;
    public static String blastdbDir;
    public static String blastResultDir;
    public static String queriesDir;
    public static String outputDir;
    public static String outputFileNameForOrthology;

    // Settings from config.txt; a key left out keeps the value that config.txt ships with
    public static String fileSuffix = ".fasta";
    public static DATA_TYPE dataType = DATA_TYPE.AA;
    public static String evalue = "1e-5";
    public static double homologySimilarityThreshold = 80;
    public static double homologyCoverageThreshold = 70;
    public static int orthologyNeighbourhoodSize = 3;
    public static int orthologyNeighbourhoodThreshold = 4;
    public static double bestHitFractionRatio = 0.9;
    public static NeighboodhoodMethod neighboorhoodMethod = NeighboodhoodMethod.One2One;
    public static int threadCount = 2;

    // Largest allowed difference of relative gene positions; not read from config.txt
    public static double distanceThreshold = 0.1;

    public static ArrayList<Strain> strains;
}
