-- The db-query stand-in's tables, as the app's queries read and write them.
CREATE TABLE other_info (app VARCHAR(10) PRIMARY KEY, email VARCHAR(100), whatsapp_num VARCHAR(20), whatsapp_link VARCHAR(200));
CREATE TABLE new_sections (id INT AUTO_INCREMENT PRIMARY KEY, app VARCHAR(10), title VARCHAR(100), link VARCHAR(200));
CREATE TABLE notifications (id INT AUTO_INCREMENT PRIMARY KEY, app VARCHAR(10), message VARCHAR(1000), timestamp TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE version_info (app VARCHAR(10) PRIMARY KEY, version_code INT, is_compulsory INT);
CREATE TABLE content_table (id INT AUTO_INCREMENT PRIMARY KEY, app VARCHAR(10), type_id INT, content VARCHAR(2000));
CREATE TABLE headers (app VARCHAR(10), type_id INT, h1 VARCHAR(200), h2 VARCHAR(200), h3 VARCHAR(200));
CREATE TABLE daily_usage_stats (app VARCHAR(10), _date DATE, count INT, PRIMARY KEY (app, _date));
