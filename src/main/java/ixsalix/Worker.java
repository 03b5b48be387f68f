package ixsalix;

public class Worker extends Thread {

    public Worker(String name) {
        super(name);
    }

    // Takes the next job off IxsaLix.jobList until the list is empty
    @Override
    public void run() {
        BlastJob job;
        while (true) {
            synchronized (IxsaLix.jobList) {
                if (IxsaLix.jobList.isEmpty()) {
                    return;
                }
                job = IxsaLix.jobList.remove(0);
            }
            job.run();
        }
    }
}
