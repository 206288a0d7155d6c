// Stand-in for the Firebase JobDispatcher (its Play services scheduler can't be had here): a job's
// settings, as GooglePlayDriver reads them.
package com.firebase.jobdispatcher;

public final class Job {

    Class<? extends JobService> service;
    String tag;
    boolean recurring;
    Trigger trigger;
    boolean replaceCurrent;
    int[] constraints = new int[0];

    private Job() {
    }

    public static final class Builder {

        private final Job mJob = new Job();

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            mJob.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            mJob.tag = tag;
            return this;
        }

        /**
         * Not kept: jobs scheduled here live as long as the process.
         */
        public Builder setLifetime(int lifetime) {
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            mJob.recurring = recurring;
            return this;
        }

        public Builder setTrigger(Trigger trigger) {
            mJob.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            mJob.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            mJob.constraints = constraints;
            return this;
        }

        public Job build() {
            return mJob;
        }
    }
}
