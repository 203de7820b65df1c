package cn.quaderex.feitu.mvp.view;

/**
 * What every study screen takes from the hospital and study settings: the address of the image
 * file host, and errors.
 */
public interface PatientInfoView {

    void error(String msg);

    void setGrpcAddress(String grpcAddress);
}
