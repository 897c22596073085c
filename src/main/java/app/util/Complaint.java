package app.util;

/**
 * One row of a list screen: an enquiry (ComplaintFragment) or a job candidate (JobListFragment).
 * Each screen fills only the fields it reads.
 */
public class Complaint {
    public String id, name, contactNo, email, messageCategory, addedDt, status, inquiryFor, message;
    public String jobName, achievement, path, mobileNo, qualification, city;

    public Complaint() {
    }
}
