-- Data of the servers' stand-in (see StubServer) for its notify and update actions.
-- Notify: the apps it serves (package code and access key) and the device ids registered per app.
CREATE TABLE notify_apps (package_code VARCHAR(100) PRIMARY KEY, access_key VARCHAR(100) NOT NULL);
CREATE TABLE notify_devices (id INT AUTO_INCREMENT PRIMARY KEY, package_code VARCHAR(100) NOT NULL,
    device_id VARCHAR(255) NOT NULL, UNIQUE (package_code, device_id));
INSERT INTO notify_apps VALUES ('com.dradadex.beyondbonus.htc', 'notify-key');

-- Update: the latest version of each app (versionCode and download url) and its access key.
CREATE TABLE app_versions (package_code VARCHAR(100) PRIMARY KEY, access_key VARCHAR(100) NOT NULL,
    version_code INT NOT NULL, url VARCHAR(255) NOT NULL);
INSERT INTO app_versions VALUES ('com.dradadex.beyondbonus.htc', 'versi-key', 1, 'http://www.beyondbonus.example/download/');
